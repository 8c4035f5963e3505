/*
 * Drives the admin console endpoints under /api/rest/admin against console.sql data: menu create,
 * update and delete with their checks, the group rights tree, storing API URLs from Redis, groups,
 * group and role menu rights, department numbering and user roles. Answers are reduced by msg() to
 * a code:message string, and effects are read back from the database through jdbc. One check calls
 * MenuService directly and one writes to Redis with a plain Jedis client.
 */
package com.peldevia.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import com.peldevia.console.service.admin.MenuService;

import org.smartframework.common.utils.ExRedisUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.jdbc.Sql;

/** Menus, groups, group and role rights, departments and user roles. */
@Sql("/data/console.sql")
class MenuGroupControllerTest extends ApiTestSupport {

	private static final String URL = "/api/rest/admin";

	@Autowired
	private MenuService menuService;

	/**
	 * Returns the single int a query yields, whether a count or an id column.
	 */
	private int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	@Test
	void menuCreateUpdateDeleteAndTheirChecks() {
		// Each check leaves out one more field, showing that name, parent, type and path are all
		// required.
		assertEquals("1:菜单名称不能为空!", msg(form(HttpMethod.POST, URL + "/menu", "parentid", "1")));
		assertEquals("1:上级菜单不能为空!", msg(form(HttpMethod.POST, URL + "/menu", "menuname", "a")));
		assertEquals("1:菜单类型不能为空!", msg(form(HttpMethod.POST, URL + "/menu", "menuname", "a", "parentid", "1")));
		assertEquals("1:菜单路径不能为空!", msg(form(HttpMethod.POST, URL + "/menu", "menuname", "a", "parentid", "1", "menutype", "2")));
		// A name must be unique among its parent's children: the same name is refused under parent
		// 1 but accepted under parent 4.
		assertEquals("1:该菜单名称在其父级菜单中已存在!",
				msg(form(HttpMethod.POST, URL + "/menu", "menuname", "卡口查询", "parentid", "1", "menutype", "2", "menuurl", "/x")));
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/menu", "menuname", "卡口查询", "parentid", "4", "menutype", "2", "menuurl", "/x")));
		assertEquals(1, count("select count(*) from b_menu where menuName = '卡口查询' and parentId = 4"));

		// Update keeps the same sibling rule, so renaming menu 3 to a name its parent already has
		// fails.
		assertEquals("1:该菜单名称在其父级菜单中已存在!",
				msg(form(HttpMethod.PUT, URL + "/menu/3", "menuname", "卡口查询", "parentid", "1", "menutype", "2", "menuurl", "/t")));
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/menu/3", "menuname", "轨迹回放", "parentid", "1", "menutype", "2", "menuurl", "/t")));
		assertEquals("轨迹回放", jdbc.queryForObject("select menuName from b_menu where menuId = 3", String.class));
		assertEquals("1:菜单名称不能为空!", msg(form(HttpMethod.PUT, URL + "/menu/3", "parentid", "1")));

		// Menu 1 has children and cannot be deleted, while leaf menu 3 can.
		assertEquals("1:该菜单下存在子菜单，不可删除!", msg(form(HttpMethod.DELETE, URL + "/menu/1")));
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/menu/3")));
		assertEquals(0, count("select count(*) from b_menu where menuId = 3"));

		JSONObject children = get(URL + "/menu?parentId=1");
		assertEquals(1, children.getIntValue("total"));
		assertEquals("卡口查询", children.getJSONArray("rows").getJSONObject(0).getString("menuName"));
	}

	@Test
	void menuTreeMarksTheGroupsRights() {
		// Gives group 1 a right on menu 2 with the operations edit and del.
		jdbc.update("insert into b_usergroupright (usergroupId, menuId, menuOperation) values (1, 2, 'edit;del')");
		JSONArray tree = form(HttpMethod.POST, URL + "/menu/creatMenuTree", "userGroupId", "1").getJSONArray("rows");
		JSONObject top = tree.getJSONObject(0);
		// checked comes back as the strings true and false rather than booleans.
		assertEquals("true", top.getString("checked"));
		JSONObject gate = top.getJSONArray("children").getJSONObject(0);
		assertEquals("true", gate.getString("checked"));
		assertEquals("false", gate.getJSONArray("children").getJSONObject(0).getString("checked"));
		assertEquals("true", gate.getJSONArray("children").getJSONObject(1).getString("checked"));
		assertEquals("false", top.getJSONArray("children").getJSONObject(1).getString("checked"));
		assertEquals("false", tree.getJSONObject(1).getString("checked"));

		Map<String, Object> group = new HashMap<String, Object>();
		group.put("userGroupId", "1");
		// Called directly with userGroupId as a string; the top node has two children and the
		// first is checked.
		Map first = (Map) ((List) menuService.getMenuTree(group).get("rows")).get(0);
		assertEquals(2, ((List) first.get("children")).size());
		assertEquals("true", ((Map) ((List) first.get("children")).get(0)).get("checked"));
	}

	@Test
	void addUrlStoresTheRedisUrlsOnce() {
		// The key is removed first so only the three members added below exist.
		ExRedisUtils.remove("SCAPIUrl");
		jdbc.update("insert into t_sys_menu_url (url, status) values ('/api/kept', '1')");
		// Members are added with a plain Jedis client on the local default port, with scores 0.5,
		// 1 and 2.
		try (redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis("127.0.0.1", 6379)) {
			jedis.zadd("SCAPIUrl", 0.5, "/api/a");
			jedis.zadd("SCAPIUrl", 1, "/api/kept");
			jedis.zadd("SCAPIUrl", 2, "/api/too-high");
		}
		// Called twice to show that the second call adds no duplicate rows.
		form(HttpMethod.POST, URL + "/menu/addUrl");
		form(HttpMethod.POST, URL + "/menu/addUrl");
		// /api/a with score 0.5 is added, /api/kept stays a single row, and /api/too-high with
		// score 2 is skipped.
		assertEquals("/api/a,/api/kept", jdbc.queryForObject("select group_concat(url order by url) from t_sys_menu_url", String.class));
		// The row that already existed keeps status 1, so it is not overwritten.
		assertEquals("1", jdbc.queryForObject("select status from t_sys_menu_url where url = '/api/kept'", String.class));
	}

	@Test
	void groupNamesAreUnique() {
		JSONObject list = get(URL + "/group");
		assertEquals(2, list.getIntValue("total"));
		assertEquals("2026-01-02 03:04:05", list.getJSONArray("rows").getJSONObject(0).getString("created"));
		assertEquals("1:该组名称已存在", msg(form(HttpMethod.POST, URL + "/group", "groupname", "监控组")));
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/group", "groupname", "新组")));
		// A new group is stored with isDefault 1.
		assertEquals(1, count("select count(*) from b_usergroup where groupName = '新组' and isDefault = 1"));
		// Update refuses a name that another group already has.
		assertEquals("1:该组名称已存在", msg(form(HttpMethod.PUT, URL + "/group/2", "groupname", "监控组")));
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/group/2", "groupname", "管理二组")));
		assertEquals("管理二组", get(URL + "/group/2").getJSONObject("rowData").getString("groupName"));
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/group/2")));
	}

	@Test
	void groupMenuChecksGroupMenuAndDuplicate() {
		// Group existence is checked first, then menu existence, then a duplicate menu within the
		// group.
		assertEquals("1:组groupid=9不存在！！！", msg(form(HttpMethod.POST, URL + "/groupMenu", "usergroupId", "9", "menuId", "1")));
		assertEquals("1:菜单menuid=9不存在！！！", msg(form(HttpMethod.POST, URL + "/groupMenu", "usergroupId", "1", "menuId", "9")));
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/groupMenu", "usergroupId", "1", "menuId", "1", "menuOperation", "add")));
		assertEquals("1:菜单menuid=1重复！！！", msg(form(HttpMethod.POST, URL + "/groupMenu", "usergroupId", "1", "menuId", "1")));
		int id = count("select usergrouprightId from b_usergroupright where menuId = 1");
		jdbc.update("insert into b_usergroupright (usergroupId, menuId) values (2, 1)");
		// Moving the right to group 2 collides with the row just inserted for group 2 and menu 1.
		assertEquals("1:菜单menuid=1重复！！！", msg(form(HttpMethod.PUT, URL + "/groupMenu/" + id, "usergroupId", "2", "menuId", "1")));
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/groupMenu/" + id, "usergroupId", "1", "menuId", "1", "menuOperation", "add;edit")));
		assertEquals("add;edit", jdbc.queryForObject("select menuOperation from b_usergroupright where usergrouprightId = ?", String.class, id));
		// An update without menuOperation still moves the right to menu 4.
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/groupMenu/" + id, "usergroupId", "1", "menuId", "4")));
		assertEquals(4, count("select menuId from b_usergroupright where usergrouprightId = ?", id));

		JSONObject power = form(HttpMethod.POST, URL + "/groupMenu/menuPower", "usergroupId", "1");
		assertEquals(4, power.getJSONArray("rowData1").getJSONObject(0).getIntValue("menuId"));
		assertEquals(2, power.getJSONArray("rowData2").size());

		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/groupMenu/deleteByGroupId/1")));
		assertEquals(0, count("select count(*) from b_usergroupright where usergroupId = 1"));
	}

	@Test
	void addGroupPowerReplacesTheGroupsMenus() {
		jdbc.update("insert into b_usergroupright (usergroupId, menuId) values (1, 4)");
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("usergroupId", "1");
		// Each entry is a menuId optionally followed by ;operations; here the result is 1 with no
		// operations and 2 with add;edit, the plain duplicate 2 does not replace it, and the
		// earlier right on menu 4 is removed.
		body.put("menu", new String[] { "1", "2;add;edit", "2" });
		assertEquals("0:OK", msg(json(HttpMethod.POST, URL + "/groupMenu/addGroupPower", body)));
		assertEquals("1:,2:add;edit", jdbc.queryForObject(
				"select group_concat(concat(menuId, ':', coalesce(menuOperation, '')) order by menuId) from b_usergroupright where usergroupId = 1", String.class));
	}

	@Test
	void roleMenuChecksRoleMenuAndDuplicate() {
		assertEquals("1:角色roleId=9不存在！！！", msg(form(HttpMethod.POST, URL + "/roleMenu", "roleId", "9", "menuId", "1")));
		assertEquals("1:菜单menuId=9不存在！！！", msg(form(HttpMethod.POST, URL + "/roleMenu", "roleId", "1", "menuId", "9")));
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/roleMenu", "roleId", "1", "menuId", "1")));
		assertEquals("1:菜单menuId=1重复！！！", msg(form(HttpMethod.POST, URL + "/roleMenu", "roleId", "1", "menuId", "1")));
		// Only one b_rolemenu row exists here, so the query returns its id.
		int id = count("select rolemenuId from b_rolemenu");
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/roleMenu/" + id, "roleId", "1", "menuId", "2")));
		assertEquals(2, count("select menuId from b_rolemenu where rolemenuId = ?", id));
	}

	@Test
	void departmentCreateNumbersTheChildren() {
		Map<String, Object> body = new HashMap<String, Object>();
		// Under 440100000000, which already has child 440101000000, the two names get 440102000000
		// and 440103000000 at level 2; under a level-2 parent the next digit pair is used, giving
		// 440101020000 at level 3.
		body.put("sjbm", "440100000000");
		body.put("ajaxDept", new String[] { "二大队", "三大队" });
		assertEquals("0:OK", msg(json(HttpMethod.POST, URL + "/department", body)));
		assertEquals("440102000000:二大队:2,440103000000:三大队:2", jdbc.queryForObject(
				"select group_concat(concat(glbm, ':', bmmc, ':', jb) order by glbm) from T_VS_DEPARTMENT where sjbm = '440100000000' and glbm <> '440101000000'",
				String.class));
		body.put("sjbm", "440101000000");
		json(HttpMethod.POST, URL + "/department", body);
		assertEquals(1, count("select count(*) from T_VS_DEPARTMENT where glbm = '440101020000' and jb = '3'"));
		// With a child already at 99 in that digit pair, numbering two more would pass 99, and the
		// create is refused.
		jdbc.update("insert into T_VS_DEPARTMENT (glbm, bmmc, jb, sjbm) values ('440101990000', '九十九中队', '3', '440101000000')");
		assertTrue(msg(json(HttpMethod.POST, URL + "/department", body)).startsWith("1:上级部门的部门编号不规范"));

		body.put("sjbm", "");
		assertEquals("1:上级部门编号不能为空", msg(json(HttpMethod.POST, URL + "/department", body)));
		body.put("sjbm", "440199000000");
		assertEquals("1:该上级部门不存在", msg(json(HttpMethod.POST, URL + "/department", body)));
		// A parent code whose digit pairs are all filled is refused the same way.
		body.put("sjbm", "440101010101");
		assertTrue(msg(json(HttpMethod.POST, URL + "/department", body)).startsWith("1:上级部门的部门编号不规范"));
		// With the malformed parent still set, an empty name list answers the name error, so names
		// are checked before the parent's code format.
		body.put("ajaxDept", new String[0]);
		assertEquals("1:部门名称不能为空", msg(json(HttpMethod.POST, URL + "/department", body)));
		assertEquals("一大队", get(URL + "/department/440101000000").getJSONObject("rowData").getString("bmmc"));
	}

	@Test
	void userRoleTemplateActions() {
		// Creating answers the new row's id in rowId, which the following calls use.
		String id = form(HttpMethod.POST, URL + "/userRole", "userId", "7", "roleId", "1").getString("rowId");
		assertEquals(1, get(URL + "/userRole?userId=7").getIntValue("total"));
		// A PUT carrying only roleId changes that field alone.
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/userRole/" + id, "roleId", "2")));
		assertEquals(2, get(URL + "/userRole/" + id).getJSONObject("rowData").getIntValue("roleId"));
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/userRole/" + id)));
		assertEquals(0, get(URL + "/userRole?userId=7").getIntValue("total"));
	}
}
