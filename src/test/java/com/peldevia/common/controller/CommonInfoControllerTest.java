/*
 * Checks the area, road and code dictionary endpoints against rows loaded from areas-devices.sql,
 * comparing answers as comma-joined code strings built by dmz(). One check calls the Redis-backed
 * code service directly instead of going over HTTP.
 */
package com.peldevia.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;
import com.peldevia.common.service.VehicleCodeService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.jdbc.Sql;

/** Areas, roads and the code dictionary. */
@Sql("/data/areas-devices.sql")
class CommonInfoControllerTest extends ApiTestSupport {

	/**
	 * The Redis-backed implementation, chosen by qualifier, is queried directly to show that an
	 * unknown code type answers an empty result.
	 */
	@Autowired
	@Qualifier("vehicleCodeServiceRedis")
	private VehicleCodeService redisCodes;

	/**
	 * Joins the dmz field of each row with commas and no leading comma; an empty array gives an
	 * empty string.
	 */
	private static String dmz(JSONArray rows) {
		StringBuilder codes = new StringBuilder();
		for (Object row : rows) {
			codes.append(codes.length() == 0 ? "" : ",").append(((JSONObject) row).getString("dmz"));
		}
		return codes.toString();
	}

	@Test
	void areasOfTheProvinceOrOfAnArea() {
		JSONObject cities = get("/api/data/xzqh/list");
		assertEquals("440100,440300", dmz(cities.getJSONArray("rows")));
		assertEquals("广州市", cities.getJSONArray("rows").getJSONObject(0).getString("dmsm1"));
		assertEquals("440103,440104", dmz(get("/api/data/xzqh/list?dmz=440100").getJSONArray("rows")));
		// Page 2 of size 1 holds only the second county, 440104, while total still counts both
		// counties.
		JSONObject page = get("/api/data/xzqh/list?dmz=440100&pageIndex=2&pageSize=1");
		assertEquals(2, page.getIntValue("total"));
		assertEquals("440104", dmz(page.getJSONArray("rows")));
		// A non-numeric pageIndex is answered with resultCode 1 rather than ignored.
		assertEquals(1, get("/api/data/xzqh/list?pageIndex=x").getIntValue("resultCode"));
	}

	@Test
	void roadsOfACountyNeedTheCounty() {
		assertEquals("京港澳高速", get("/api/data/road/list?dmz=440104").getJSONArray("rows").getJSONObject(0).getString("dlmc"));
		JSONObject missing = get("/api/data/road/list");
		assertEquals(1, missing.getIntValue("resultCode"));
		assertEquals("行政区划不能为空", missing.getString("resultMsg"));
	}

	@Test
	void areaTreeHasTheCountiesAsChildren() {
		JSONArray tree = get("/api/data/xzqh/tree/list").getJSONArray("rows");
		assertEquals("440103,440104", dmz(tree.getJSONObject(0).getJSONArray("children")));
		assertEquals("440303", dmz(tree.getJSONObject(1).getJSONArray("children")));
	}

	@Test
	void codeDictionaryListsBatchesAndGets() throws Exception {
		JSONObject list = get("/api/data/code/list/156011");
		assertEquals("1,2", dmz(list.getJSONArray("rows")));
		assertEquals(0, list.get("resultCode"));
		// A batch lookup returns only the codes that exist: 2 is found and 3 is not, so the answer
		// is just 2.
		assertEquals("2", dmz(get("/api/data/code/list/156011/2,3").getJSONArray("rows")));
		JSONObject code = get("/api/data/code/get/156011/2");
		assertEquals(0, code.getIntValue("resultCode"));
		assertEquals("国道", code.getJSONObject("rowData").getString("dmsm1"));
		// A code that does not exist answers success with an empty rowData instead of an error.
		assertEquals(0, get("/api/data/code/get/156011/9").getJSONObject("rowData").size());
		assertEquals(0, redisCodes.getCodeForWeb("990099").size());
	}
}
