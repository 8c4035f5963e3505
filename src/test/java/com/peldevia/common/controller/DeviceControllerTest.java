/*
 * Drives the device endpoints under /api/rest/device over areas-devices.sql rows: listing with its
 * required parameters, the gate tree, circle and rectangle searches, single lookup with code
 * labels, area and road filters, and the sync job that copies gates and checkpoints into
 * V_VS_LOCATION. sbbh() reduces each list answer to a comma list of device numbers. The gate tree
 * test switches CodeTools to a Redis cache and back, and the sync test stores its last-sync time
 * in Redis, so both depend on the Redis instance the tests share.
 */
package com.peldevia.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;
import com.peldevia.common.tools.CodeTools;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.smartframework.common.utils.ExRedisUtils;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.jdbc.Sql;

/** The device jobs on V_VS_LOCATION, T_VS_GATE and T_VS_JCZ. */
@Sql("/data/areas-devices.sql")
class DeviceControllerTest extends ApiTestSupport {

	private static final String URL = "/api/rest/device";

	/**
	 * Location rows carry SBBH while gate rows carry kdbh, so whichever key a row has is used,
	 * letting one helper compare both kinds of list.
	 */
	private static String sbbh(JSONObject answer) {
		StringBuilder codes = new StringBuilder();
		for (Object row : answer.getJSONArray("rows")) {
			JSONObject device = (JSONObject) row;
			codes.append(codes.length() == 0 ? "" : ",").append(device.containsKey("SBBH") ? device.getString("SBBH") : device.getString("kdbh"));
		}
		return codes.toString();
	}

	@Test
	void listNeedsSbmcUnlessItListsGates() {
		assertEquals("sbmc参数不能为空", get(URL + "/list").getString("resultMsg"));
		assertEquals("S001,S002", sbbh(get(URL + "/list?sbmc=天河")));
		// With isTranslate=1 no sbmc is needed and the answer holds the gate numbers K001 and
		// K002.
		assertEquals("K001,K002", sbbh(get(URL + "/list?isTranslate=1")));
	}

	@Test
	void gateTreeNamesCountiesThroughCodeTools() throws Exception {
		// Index 1 of the top-level children is taken as the city node, an order fixed by the
		// fixture data.
		JSONObject guangzhou = JSON.parseObject(text(HttpMethod.GET, URL + "/gateTree", null)).getJSONArray("children").getJSONObject(1);
		assertEquals("广州市", guangzhou.getString("name"));
		JSONObject liwan = guangzhou.getJSONArray("children").getJSONObject(0);
		assertEquals("荔湾区", liwan.getString("name"));
		assertEquals("荔湾卡口", liwan.getJSONArray("children").getJSONObject(0).getString("name"));

		// A fresh CodeTools switched to redis and reinitialized changes where the gate tree reads
		// county names, so the setting reaches beyond this instance; finally switches back to jdbc
		// so later tests see database names.
		CodeTools codeTools = new CodeTools();
		try {
			codeTools.setCodeCache("redis");
			codeTools.afterPropertiesSet();
			// The cached entry for 440103 replaces its name, and removing 440104 from Redis leaves
			// that county with the fallback label.
			ExRedisUtils.put("t_ac_code:000033:440103", "{\"dmz\":\"440103\",\"dmsm1\":\"荔湾缓存区\"}");
			ExRedisUtils.remove("t_ac_code:000033:440104");
			JSONArray counties = JSON.parseObject(text(HttpMethod.GET, URL + "/gateTree", null)).getJSONArray("children")
					.getJSONObject(1).getJSONArray("children");
			assertEquals("荔湾缓存区", counties.getJSONObject(0).getString("name"));
			assertEquals("未知", counties.getJSONObject(1).getString("name"));
		} finally {
			codeTools.setCodeCache("jdbc");
			codeTools.afterPropertiesSet();
		}
	}

	@Test
	void circleNeedsItsCentreAndRadius() {
		// Shrinking the radius from 2000 to 1000 drops S002, so distance from the centre decides
		// which devices are returned.
		assertEquals("S001,S002", sbbh(get(URL + "/locate/circle/list?jd=113.3&wd=23.13&radius=2000")));
		assertEquals("S001", sbbh(get(URL + "/locate/circle/list?jd=113.3&wd=23.13&radius=1000")));
		assertEquals("所画圆的圆心经度和纬度不能为空", get(URL + "/locate/circle/list?jd=113.3&radius=1").getString("resultMsg"));
		assertEquals("所画圆的半径不能为空", get(URL + "/locate/circle/list?jd=113.3&wd=23.13").getString("resultMsg"));
	}

	@Test
	void squareTakesCornersInEitherOrder() {
		// jd1 is greater than jd2 and wd1 greater than wd2, yet both devices are found, so the
		// corners may come in either order.
		assertEquals("S001,S002", sbbh(get(URL + "/locate/square/list?jd1=113.35&jd2=113.29&wd1=23.2&wd2=23.0")));
		assertEquals("所画矩形的经度和纬度不能为空", get(URL + "/locate/square/list?jd1=113.35&jd2=113.29&wd1=23.2").getString("resultMsg"));
	}

	@Test
	void getLabelsTheCodesAndNeedsAnId() {
		JSONObject gate = get(URL + "/get?id=S001").getJSONObject("rowData");
		// zt and sflj come back as their display labels rather than raw codes.
		assertEquals("已报废", gate.getString("zt"));
		assertEquals("是", gate.getString("sflj"));
		assertEquals("停用", get(URL + "/get?id=S002").getJSONObject("rowData").getString("zt"));
		// An empty id is refused just like a missing one.
		assertEquals("id不能为空!", get(URL + "/get?id=").getString("resultMsg"));
	}

	@Test
	void byAreaAndRoadNeedsTheArea() {
		// dldm narrows the area's devices to those on that road, leaving only S001.
		assertEquals("S001", sbbh(get(URL + "/bylw/list?xzqh=440106&dldm=G4")));
		assertEquals("S001,S002", sbbh(get(URL + "/bylw/list?xzqh=440106")));
		assertEquals("行政区划不能为空", get(URL + "/bylw/list").getString("resultMsg"));
	}

	@Test
	void syncCopiesChangedGatesAndCheckpoints() {
		jdbc.update("insert into T_VS_GATE (kdbh, kkzt, city, xzqh, gxsj) values ('K003', '1', '4401', '440103', '2020-01-01')");
		// The last-sync time is stored in Redis as epoch milliseconds; sync reads it to choose
		// which rows count as changed.
		ExRedisUtils.put("synArchiveDevice_time", 1546300800000L);
		JSONObject answer = get(URL + "/sync");
		// The success and error counts add up to three gates and one checkpoint for this first
		// run.
		assertEquals(2, answer.getIntValue("gateSuccess"));
		assertEquals(1, answer.getIntValue("gateError"));
		assertEquals(1, answer.getIntValue("jczSuccess"));
		assertEquals(0, answer.getIntValue("jczError"));

		Map<String, Object> updated = jdbc.queryForMap("select * from V_VS_LOCATION where SBBH = 'K001'");
		assertEquals("荔湾卡口", updated.get("SBMC"));
		assertEquals("广州交警", updated.get("DWMC"));
		// Copied gates are stored with TYPE '1' and checkpoints with TYPE '6', so the same number
		// can appear once per type.
		Map<String, Object> inserted = jdbc.queryForMap("select * from V_VS_LOCATION where SBBH = 'K002' and TYPE = '1'");
		assertEquals("国道", inserted.get("DLLXMC"));
		assertEquals("440104", inserted.get("XZQHBM"));
		assertEquals("罗湖检查站", jdbc.queryForObject("select SBMC from V_VS_LOCATION where SBBH = 'J001' and TYPE = '6'", String.class));
		// The copied checkpoint is found at once by the circle search, so sync also fills its
		// coordinates.
		assertEquals("J001", sbbh(get(URL + "/locate/circle/list?jd=114.1&wd=22.5&radius=100")));
		long kept = Long.parseLong(ExRedisUtils.get("synArchiveDevice_time"));
		// Sync moves the stored time to within the last ten minutes (600000 ms), which is why the
		// immediate second run finds nothing to copy.
		assertTrue(kept > System.currentTimeMillis() - 600000);

		JSONObject again = get(URL + "/sync");
		assertEquals(0, again.getIntValue("gateSuccess") + again.getIntValue("jczSuccess"));
	}
}
