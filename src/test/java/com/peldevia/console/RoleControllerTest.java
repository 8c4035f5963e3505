/*
 * Drives the role REST endpoint through create, list, read, update and delete. Each write is
 * confirmed by a later GET on the same URL. A second test checks that a repeated key comes back as
 * the database's own error in the answer, with resultCode 1.
 */
package com.peldevia.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The REST template's five actions, on role. */
class RoleControllerTest extends ApiTestSupport {

	private static final String URL = "/api/rest/admin/role";

	@Test
	void createListGetUpdateDelete() {
		// The POST answer carries the new key as rowId, and every later step addresses the role
		// through it.
		JSONObject created = form(HttpMethod.POST, URL, "roleName", "审核员", "roleType", "A", "pageIndex", "1");
		assertEquals(0, created.getIntValue("resultCode"));
		String id = created.getString("rowId");

		// pageSize=100 makes it likely that the new role lands on the first page even when other
		// type A roles exist. In list rows the key is named roleid, not rowId.
		JSONObject list = get(URL + "?roleType=A&pageSize=100");
		assertTrue(list.getJSONArray("rows").stream().anyMatch(row -> id.equals(((JSONObject) row).getString("roleid"))));
		assertEquals("审核员", get(URL + "/" + id).getJSONObject("rowData").getString("roleName"));

		assertEquals(0, form(HttpMethod.PUT, URL + "/" + id, "roleName", "复核员").getIntValue("resultCode"));
		assertEquals("复核员", get(URL + "/" + id).getJSONObject("rowData").getString("roleName"));

		assertEquals(0, form(HttpMethod.DELETE, URL + "/" + id).getIntValue("resultCode"));
		// After the delete, a GET by id still answers, with an empty rowData rather than an error.
		assertTrue(get(URL + "/" + id).getJSONObject("rowData").isEmpty());
	}

	@Test
	void duplicateKeyAnswersTheDatabaseError() {
		String id = form(HttpMethod.POST, URL, "roleName", "一").getString("rowId");
		// Sending the first role's id as roleid forces a second insert on the same key.
		JSONObject answer = form(HttpMethod.POST, URL, "roleid", id, "roleName", "二");
		assertEquals(1, answer.getIntValue("resultCode"));
		assertTrue(answer.getString("resultMsg").contains("Duplicate"));
	}
}
