/*
 * Covers the operation log endpoints over t_sys_log with log.sql loaded: filtered and paged
 * listing, click counts per menu and city, addLog writing the current user and menu levels, and
 * the aspect that logs answers of requests made while logged in. log() inserts rows directly and
 * rows() reads them back by id, so checks compare joined titles or single columns.
 */
package com.peldevia.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.jdbc.Sql;

/** The operation log: list, click counts, addLog and the log aspect. */
@Sql("/data/log.sql")
class SysLogControllerTest extends ApiTestSupport {

	@BeforeEach
	void user() {
		addUser("lisi", "李四", "440100000000", null, null);
	}

	/**
	 * menuname2 is always written empty; every other column comes from the arguments.
	 */
	private void log(String cjsj, String title, String type, String cjrmc, String cznr, String menu2, String city) {
		jdbc.update("insert into t_sys_log (cjsj, title, type, cjrmc, cznr, menu2, menuname2, city) values (?, ?, ?, ?, ?, ?, '', ?)",
				cjsj, title, type, cjrmc, cznr, menu2, city);
	}

	private List<Map<String, Object>> rows() {
		return jdbc.queryForList("select * from t_sys_log order by id");
	}

	/**
	 * Joins titles with no separator, so ABBA reads as rows AB, B and A in answer order.
	 */
	private String titles(JSONObject answer) {
		StringBuilder titles = new StringBuilder();
		for (Object row : answer.getJSONArray("rows")) {
			titles.append(((JSONObject) row).getString("title"));
		}
		return titles.toString();
	}

	@Test
	void listIsNewestFirstAndFiltered() {
		log("2026-01-01 08:00:00", "A", "4", "张三", "条件甲", "", "440100");
		log("2026-01-02 23:30:00", "B", "1", "李四", "条件乙", "", "440100");
		log("2026-01-03 00:00:00", "AB", "4", "李四", "条件丙", "", "440100");
		// Newest cjsj first: AB, then B, then A.
		assertEquals("ABBA", titles(get("/api/rest/log/list")));
		JSONObject page = get("/api/rest/log/list?pageIndex=2&pageSize=2");
		assertEquals(3, page.getIntValue("total"));
		assertEquals("A", titles(page));
		// The end date keeps B, logged late on that same day, but drops AB at midnight of the
		// next, so jssj covers its whole day.
		assertEquals("BA", titles(get("/api/rest/log/list?kssj=2026-01-01&jssj=2026-01-02")));
		assertEquals("ABBA", titles(get("/api/rest/log/list?kssj=2026-01-01")));
		// title matches by substring: B finds both AB and B.
		assertEquals("ABB", titles(get("/api/rest/log/list?title=B")));
		assertEquals("ABA", titles(get("/api/rest/log/list?type=4")));
		// cjrmc also matches by substring, so one character finds both rows of that creator.
		assertEquals("ABB", titles(get("/api/rest/log/list?cjrmc=四")));
		assertEquals("AB", titles(get("/api/rest/log/list?cznr=丙")));
	}

	@Test
	void clickListCountsPerMenuAndCity() {
		log("2026-01-01 08:00:00", "", "0", "", "", "11", "440100");
		log("2026-01-01 08:00:00", "", "0", "", "", "11", "440100");
		log("2026-01-01 08:00:00", "", "0", "", "", "248", "440300");
		JSONObject answer = get("/api/rest/log/clicklist");
		// One city name is answered per distinct city code found in the log.
		assertEquals("[\"广州市\",\"深圳市\"]", answer.getJSONArray("city").toJSONString());
		JSONArray rows = answer.getJSONArray("rows");
		assertEquals(3, rows.size());
		JSONObject gates = rows.stream().map(JSONObject.class::cast).filter(r -> "11".equals(r.getString("menuId"))).findFirst().get();
		// Each row carries one total_<city> count per city, with 0 where the menu had no click
		// there.
		assertEquals(2, gates.getIntValue("total_440100"));
		assertEquals(0, gates.getIntValue("total_440300"));
		assertEquals("车辆监控", gates.getString("parentName"));
		JSONObject home = rows.stream().map(JSONObject.class::cast).filter(r -> "248".equals(r.getString("menuId"))).findFirst().get();
		assertEquals(1, home.getIntValue("total_440300"));
	}

	@Test
	void addLogWritesTheUserAndTheMenuLevels() {
		// addLog records the logged-in user, so the login must come first.
		login("lisi", "654321");
		assertEquals(0, get("/api/rest/log/addLog?menuId=11").getIntValue("resultCode"));
		assertEquals(0, get("/api/rest/log/addLog?menuId=10").getIntValue("resultCode"));
		List<Map<String, Object>> rows = rows();
		assertEquals(2, rows.size());
		// Row 0 is the first addLog, for menu 11, a second-level menu whose parent 10 fills menu1
		// and menuname1.
		Map<String, Object> second = rows.get(0);
		assertEquals("10", second.get("menu1"));
		assertEquals("车辆监控", second.get("menuname1"));
		assertEquals("11", second.get("menu2"));
		assertEquals("卡口查询", second.get("title"));
		assertEquals("lisi", second.get("cjr"));
		assertEquals("李四", second.get("cjrmc"));
		assertEquals("440100000000", second.get("cjdw"));
		assertEquals("广州交警", second.get("cjdwmc"));
		assertEquals("440100", second.get("city"));
		assertEquals("127.0.0.1", second.get("ip"));
		// Menu 10 is top level, so its row leaves menu2 empty.
		assertEquals("", rows.get(1).get("menu2"));
	}

	@Test
	void aspectLogsMapAnswersOfTheLoggedInUser() {
		// param pairs request parameter names with labels in order: dmz with the first label and
		// pageSize with the second, which yields the condition text asserted below.
		jdbc.update("insert into t_sys_menu_url (url, name, type, status, param) values ('/api/data/road/list', '道路查询', '4', '0', 'dmz,pageSize-行政区划,每页')");
		jdbc.update("insert into t_sys_menu_url (url, name, type, status) values ('/api/data/code/list/156011', '代码', '4', '1')");
		get("/api/data/road/list?dmz=440103");
		// Not logged in yet, so the aspect writes no row.
		assertEquals(0, rows().size());

		login("lisi", "654321");
		get("/api/data/road/list?dmz=440103");
		get("/api/data/code/list/156011");
		get("/api/data/xzqh/list?dmz=440100");
		form(HttpMethod.POST, "/api/rest/admin/groupMenu/menuPower");
		List<Map<String, Object>> rows = rows();
		// Four requests leave three rows in id order: the road query first and the failing
		// menuPower call last.
		assertEquals(3, rows.size());
		assertEquals("道路查询", rows.get(0).get("title"));
		assertEquals("查询", rows.get(0).get("typename"));
		assertEquals("lisi", rows.get(0).get("cjr"));
		// Only dmz appears in the conditions because pageSize was not sent.
		assertEquals("操作条件：行政区划：440103 查询总记录数：0 操作结果：ok", rows.get(0).get("cznr"));
		assertEquals("", rows.get(1).get("title"));
		assertEquals("查询总记录数：1 操作结果：ok", rows.get(1).get("cznr"));
		assertTrue(((String) rows.get(2).get("cznr")).startsWith("操作失败,异常:"));
	}
}
