/*
 * Exercises the admin user endpoints against rows from console.sql plus two users added before
 * each test. The areas covered are creation checks, filtered listing, detail and department
 * lookups, update, business users, group membership, applications and the menu tree. Results are
 * checked both in the HTTP answers and straight through jdbc on T_AC_SYSUSER, b_user and the group
 * tables, so each test confirms what an endpoint actually stored. Several tests log in first,
 * because some endpoints act for the logged-in user when no id is given.
 */
package com.peldevia.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;
import com.peldevia.console.service.admin.UserService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.jdbc.Sql;

/** Users, business users, group members, applications and the user's menu tree. */
@Sql("/data/console.sql")
class UserControllerTest extends ApiTestSupport {

	private static final String URL = "/api/rest/admin";

	@Autowired
	private UserService userService;

	/**
	 * Runs before every test, so each one starts with 010001 in department 440101000000 and 010002
	 * in 440100000000; the filters and department lookups below rely on those departments.
	 */
	@BeforeEach
	void users() {
		addUser("010001", "王五", "440101000000", null, null);
		addUser("010002", "赵六", "440100000000", null, null);
	}

	/**
	 * Joins the yhdh of every row with commas in answer order; rows for 010001 and 010002 give
	 * "010001,010002". One assertEquals therefore checks both which users matched and that no
	 * others did.
	 */
	private String yhdh(JSONObject answer) {
		StringBuilder ids = new StringBuilder();
		for (Object row : answer.getJSONArray("rows")) {
			ids.append(ids.length() == 0 ? "" : ",").append(((JSONObject) row).getString("yhdh"));
		}
		return ids.toString();
	}

	/**
	 * Group tables and the update form key users by b_user's numeric userid, not by the login id,
	 * so the tests fetch it here.
	 */
	private int userId(String loginId) {
		return jdbc.queryForObject("select userid from b_user where loginid = ?", Integer.class, loginId);
	}

	@Test
	void createChecksItsFieldsAndRefusesADuplicate() {
		// Each POST adds one more field, so the four messages show the fields are checked in this
		// order: yhdh, yhmc, sfzmhm, glbm.
		assertEquals("1:登录名不能为空!", msg(form(HttpMethod.POST, URL + "/user", "yhmc", "a")));
		assertEquals("1:用户名称不能为空!", msg(form(HttpMethod.POST, URL + "/user", "yhdh", "010003")));
		assertEquals("1:身份证号码不能为空!", msg(form(HttpMethod.POST, URL + "/user", "yhdh", "010003", "yhmc", "孙七")));
		assertEquals("1:管理部门不能为空!", msg(form(HttpMethod.POST, URL + "/user", "yhdh", "010003", "yhmc", "孙七", "sfzmhm", "440101199001777888")));
		Object[] user = { "yhdh", "010003", "yhmc", "孙七", "sfzmhm", "440101199001777888", "glbm", "440101000000" };
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/user", user)));
		// The stored mm is 777888, the last six digits of sfzmhm 440101199001777888, and the login
		// at the end of this test succeeds with it.
		assertEquals("777888", jdbc.queryForObject("select mm from T_AC_SYSUSER where yhdh = '010003'", String.class));
		assertEquals("孙七", jdbc.queryForObject("select username from b_user where loginid = '010003'", String.class));
		// The same fields posted again are refused, so a second user with yhdh 010003 is never
		// created.
		assertEquals("1:该用户已存在，不可重复添加", msg(form(HttpMethod.POST, URL + "/user", user)));
		assertEquals(0, login("010003", "777888").getIntValue("resultCode"));
	}

	@Test
	void listFiltersAndLeavesOutTheGroupsMembers() throws Exception {
		// yhmc=王 returns only 王五, so a part of the name is enough to match.
		assertEquals("010001", yhdh(get(URL + "/user?yhmc=王")));
		assertEquals("010002", yhdh(get(URL + "/user?glbm=440100000000")));
		// Once 010001 is in group 1, listing with usergroupid 1 returns only 010002, so that
		// filter leaves the group's members out.
		jdbc.update("insert into b_usergroupmember (userGroupId, userId) values (1, ?)", userId("010001"));
		assertEquals("010002", yhdh(getWithJson(URL + "/user", "{\"usergroupid\":1}")));
	}

	/** A GET carrying a JSON body, which keeps usergroupid a number. */
	private JSONObject getWithJson(String url, String json) throws Exception {
		// java.net.http is used because HttpRequest.method accepts any method name with a body.
		// The URL is prefixed with the rest template's root URI, so it reaches the same server as
		// the other helpers.
		HttpRequest request = HttpRequest.newBuilder(URI.create(rest.getRootUri() + url))
				.header("Content-Type", "application/json").method("GET", HttpRequest.BodyPublishers.ofString(json)).build();
		// HttpClient.send does not throw on an error status, so error answers are parsed and
		// returned for assertion too.
		return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	void getDetailDepartmentsAndDelete() {
		// zhyxq is set directly so the detail can be compared with a known date.
		jdbc.update("update T_AC_SYSUSER set zhyxq = '2027-12-31' where yhdh = '010001'");
		JSONObject user = get(URL + "/user/010001").getJSONObject("rowData");
		assertEquals("王五", user.getString("yhmc"));
		assertEquals("2027-12-31", user.getString("zhyxq"));
		// Only the length of mmyxq is checked, 10 for the yyyy-MM-dd form, because this test does
		// not fix its value.
		assertEquals(10, user.getString("mmyxq").length());
		assertEquals("王五", get(URL + "/user/findUserDetail?loginId=010001").getJSONObject("rowData").getString("username"));
		assertEquals("一大队", get(URL + "/user/findDepart?yhdh=010001").getJSONObject("rowData").getString("bmmc"));
		assertEquals("王五", get(URL + "/user/findUserDepart?yhdh=010001").getJSONObject("rowData").getString("yhmc"));
		// With no yhdh and no login, findDepart answers code 1. After logging in as 010002,
		// findUserDepart with no yhdh answers that user.
		assertEquals("1:未能从cookie中获取到YgNetLoginId的值!", msg(get(URL + "/user/findDepart")));
		login("010002", "654321");
		assertEquals("赵六", get(URL + "/user/findUserDepart").getJSONObject("rowData").getString("yhmc"));

		// The counts show that the delete removes the user from both T_AC_SYSUSER and b_user.
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/user/010001")));
		assertEquals(0, jdbc.queryForObject("select count(*) from T_AC_SYSUSER where yhdh = '010001'", Integer.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from b_user where loginid = '010001'", Integer.class));
	}

	@Test
	void updateEditsTheUserOfThePathByTheLoggedInUser() {
		// The login as 010002 makes that account the updatedBy of the edit, while the path names
		// 010001 as the user to change.
		login("010002", "654321");
		Object[] change = { "yhmc", "王五五", "sfzmhm", "440101199001654321", "glbm", "440101000000", "zhyxq", "2027-12-31",
				"mmyxq", "2027-06-30", "userid", String.valueOf(userId("010001")), "loginid", "010001" };
		// Without zhyxq the PUT is refused with code 1.
		assertEquals("1:账号有效日期不能为空!", msg(form(HttpMethod.PUT, URL + "/user/1", "yhmc", "a", "sfzmhm", "1", "glbm", "1")));
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/user/010001", change)));
		Map<String, Object> row = jdbc.queryForMap("select s.yhmc, s.mmyxq, u.updatedBy from T_AC_SYSUSER s join b_user u on u.loginid = s.yhdh where s.yhdh = '010001'");
		assertEquals("王五五", row.get("yhmc"));
		// mmyxq comes back as a timestamp, so the date 2027-06-30 is stored at midnight.
		assertEquals("2027-06-30 00:00:00.0", row.get("mmyxq").toString());
		assertEquals("010002", row.get("updatedBy"));
		// 010002's own row still holds 赵六, so the edit touched only the path's user.
		assertEquals("赵六", jdbc.queryForObject("select yhmc from T_AC_SYSUSER where yhdh = '010002'", String.class));

		// The service is called directly with only loginid and clientId. The string "3" is stored
		// as the integer 3 in b_user, and resultCode 0 shows such a partial map is accepted.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("loginid", "010001");
		user.put("clientId", "3");
		assertEquals(0, userService.doUpdateUser(userId("010001"), user).get("resultCode"));
		assertEquals(3, jdbc.queryForObject("select clientId from b_user where loginid = '010001'", Integer.class));
	}

	@Test
	void bizUserTemplateActionsAndDepartments() {
		// The total of 3 counts the new business user along with those already present.
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/bizuser", "yhdh", "020001", "yhmc", "业务员", "glbm", "440100000000")));
		assertEquals(3, get(URL + "/bizuser").getIntValue("total"));
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/bizuser/020001", "yhmc", "业务员甲")));
		assertEquals("业务员甲", get(URL + "/bizuser/020001").getJSONObject("rowData").getString("yhmc"));
		// findDepart answers the department of the business user's glbm: 440100000000 gives 广州交警,
		// while 010001's 440101000000 gave 一大队 in an earlier test.
		assertEquals("广州交警", get(URL + "/bizuser/020001/findDepart").getJSONObject("rowData").getString("bmmc"));
		assertEquals("业务员甲", get(URL + "/bizuser/020001/findUserDepart").getJSONObject("rowData").getString("yhmc"));
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/bizuser/020001")));
		assertEquals(0, get(URL + "/bizuser/020001").getJSONObject("rowData").size());
	}

	@Test
	void groupMembersAreAddedListedAndRemoved() {
		// The members are sent as JSON, with userids as one comma-separated string of b_user ids,
		// such as "12,13".
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("usergroupid", 1);
		body.put("userids", userId("010001") + "," + userId("010002"));
		assertEquals("0:OK", msg(json(HttpMethod.POST, URL + "/userGroup", body)));
		assertEquals(2, get(URL + "/userGroup?usergroupid=1").getIntValue("total"));
		assertEquals("王五", get(URL + "/userGroup?usergroupid=1&username=王").getJSONArray("rows").getJSONObject(0).getString("username"));
		// getUserGroup takes a login id and lists that user's groups; group 1 carries the name
		// 监控组.
		assertEquals("监控组", get(URL + "/userGroup/getUserGroup/010001").getJSONArray("rows").getJSONObject(0).getString("groupname"));

		// /userGroup/{group}/{user} removes one membership, and user id 0 is refused.
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/userGroup/1/" + userId("010001"))));
		assertEquals("1:用户编号不能为空!", msg(form(HttpMethod.DELETE, URL + "/userGroup/1/0")));
		// Exactly one membership remains, so a query with no where clause finds it.
		// /userGroup/{memberId} then removes it by the membership's own key, which empties the
		// group.
		int member = jdbc.queryForObject("select userGroupMemberId from b_usergroupmember", Integer.class);
		assertEquals("0:OK", msg(form(HttpMethod.DELETE, URL + "/userGroup/" + member)));
		assertEquals(0, get(URL + "/userGroup?usergroupid=1").getIntValue("total"));
	}

	@Test
	void applicationIsMadeListedAndReviewed() {
		// Applications are made as the logged-in user, 010001.
		login("010001", "654321");
		assertEquals("1:申请权限不能为空", msg(form(HttpMethod.POST, URL + "/userApply", "sqqx", "")));
		assertEquals("0:OK", msg(form(HttpMethod.POST, URL + "/userApply", "sqqx", "监控组")));
		// A second identical application is refused while the first is pending. The one for 无此组 is
		// accepted here, but its answer is not checked.
		assertEquals("1:正在处理中，请勿重复操作！", msg(form(HttpMethod.POST, URL + "/userApply", "sqqx", "监控组")));
		form(HttpMethod.POST, URL + "/userApply", "sqqx", "无此组");

		// Listing needs zt. zt=0 with sqqx=监控 finds only the pending 监控组 application, and the row
		// includes the applicant's department name.
		assertEquals("1:状态不能为空", msg(get(URL + "/userApply")));
		JSONObject pending = get(URL + "/userApply?zt=0&sqqx=监控");
		assertEquals(1, pending.getIntValue("total"));
		assertEquals("一大队", pending.getJSONArray("rows").getJSONObject(0).getString("sqrdwmc"));
		String id = pending.getJSONArray("rows").getJSONObject(0).getString("id");
		// The 无此组 application's id is read from the table, because the filtered listing above
		// leaves it out.
		String other = jdbc.queryForObject("select id from b_userapplyright where sqqx = '无此组'", String.class);

		// Review needs both ids and zt, and each missing field gets its own message. The next call
		// shows that an application whose sqqx names no group is also refused.
		assertEquals("1:申请编号不能为空", msg(form(HttpMethod.PUT, URL + "/userApply/" + id, "zt", "1")));
		assertEquals("1:状态不能为空", msg(form(HttpMethod.PUT, URL + "/userApply/" + id, "ids", id)));
		assertEquals("1:申请权限所在的组不能为空", msg(form(HttpMethod.PUT, URL + "/userApply/" + other, "ids", other, "zt", "1")));
		// Approving with zt 1 adds the applicant to group 1, the group named in sqqx.
		assertEquals("0:OK", msg(form(HttpMethod.PUT, URL + "/userApply/" + id, "ids", id, "zt", "1")));
		assertEquals(userId("010001"), jdbc.queryForObject("select userId from b_usergroupmember where userGroupId = 1", Integer.class));
		JSONObject reviewed = get(URL + "/userApply?zt=1&shzt=1");
		// shr holds the reviewer, here the logged-in 010001.
		assertEquals("010001", reviewed.getJSONArray("rows").getJSONObject(0).getString("shr"));
		assertEquals(1, reviewed.getIntValue("total"));
	}

	@Test
	void userMenuTreeMarksGrantedAndAppliedMenus() {
		// 010001 joins group 1, group 1 is granted menus 1 and 2, and 010001 gets a pending
		// application for 系统管理.
		jdbc.update("insert into b_usergroupmember (userGroupId, userId) values (1, ?)", userId("010001"));
		jdbc.update("insert into b_usergroupright (usergroupId, menuId) values (1, 1), (1, 2)");
		jdbc.update("insert into b_userapplyright (sqr, sqqx, zt) values ('010001', '系统管理', '0')");
		// subsystem is required even when type and loginId are given.
		assertEquals("1:subsystem不能为空!", msg(get(URL + "/user/getUserMenuTree?type=1&loginId=010001")));

		JSONArray tree = get(URL + "/user/getUserMenuTree?subsystem=vehicle&type=1&loginId=010001").getJSONArray("rows");
		// The vehicle tree has two top nodes. ischeck is 1 on the first node and its first child,
		// 0 on its second child, and 2 on the second top node.
		assertEquals(2, tree.size());
		JSONObject top = tree.getJSONObject(0);
		assertEquals("1", top.getString("ischeck"));
		assertEquals("1", top.getJSONArray("children").getJSONObject(0).getString("ischeck"));
		assertEquals("0", top.getJSONArray("children").getJSONObject(1).getString("ischeck"));
		assertEquals("2", tree.getJSONObject(1).getString("ischeck"));
		// Called directly, userMenuTree builds nodes without a seqno key.
		Map whole = (Map) ((List) userService.userMenuTree("010001", "vehicle").get("rows")).get(0);
		assertFalse(whole.containsKey("seqno"));

		login("010002", "654321");
		// Without loginId the tree is built for the logged-in 010002, whose first node is 0. An
		// unknown subsystem gives null rows, not an empty list.
		JSONArray own = get(URL + "/user/getUserMenuTree?subsystem=vehicle").getJSONArray("rows");
		assertEquals("0", own.getJSONObject(0).getString("ischeck"));
		assertNull(get(URL + "/user/getUserMenuTree?subsystem=none").getJSONArray("rows"));
	}
}
