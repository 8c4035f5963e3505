/*
 * Exercises the login endpoints over HTTP: password login and its cookie, the signed token create,
 * verify and remove calls, logout, and the request filter that finds the current user. Each test
 * first adds one user in the BeforeEach hook. Token calls build their bodies through signed(),
 * which adds appId, nonce, time and an MD5 sign, so their outcome depends on the app key passed
 * in. One test raises AppLoginController's log level to DEBUG and checks that no password reaches
 * the output.
 */
package com.peldevia.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;
import com.peldevia.common.tools.StringTools;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** Password login, tokens, logout and the login filter. */
@ExtendWith(OutputCaptureExtension.class)
class AppLoginControllerTest extends ApiTestSupport {

	@BeforeEach
	void user() {
		// The password 654321 used by the logins below belongs to this user, and the email and
		// mobile given here are what emailAndMobileAreLoginIds logs in with.
		addUser("zhangsan", "张三", "440100000000", "zs@example.com", "13800000001");
	}

	/** A signed request of demoApp, the application the settings configure. */
	private Map<String, Object> signed(String appKey) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		// A random nonce and the current millisecond time make each signed body differ from the
		// last one.
		String nonce = String.valueOf(Math.random());
		String time = String.valueOf(System.currentTimeMillis());
		body.put("appId", "demoApp");
		body.put("nonce", nonce);
		body.put("time", time);
		// The sign is the MD5 of appId, app key, nonce and time joined in that order with no
		// separator, so signing with any key but demoAppKey2026 yields a sign the server refuses,
		// which the bad-sign tests rely on.
		body.put("sign", StringTools.MD5("demoApp" + appKey + nonce + time));
		return body;
	}

	/**
	 * Always signs with the configured key; a null bizData leaves the field out entirely, which
	 * appTokenCarriesTheAppName uses to get an application token.
	 */
	private JSONObject createToken(String bizData) throws Exception {
		Map<String, Object> body = signed("demoAppKey2026");
		if (bizData != null) {
			body.put("bizData", bizData);
		}
		return json(HttpMethod.POST, "/api/login/token/create", body);
	}

	/**
	 * A null tokenInfo omits the field while an empty map sends an empty object, and
	 * verifyAnswersItsErrors expects different codes for the two (1302 and 1301).
	 */
	private JSONObject verify(Map<String, Object> tokenInfo, String appKey) throws Exception {
		Map<String, Object> body = signed(appKey);
		if (tokenInfo != null) {
			body.put("tokenInfo", tokenInfo);
		}
		return json(HttpMethod.POST, "/api/login/token/verify", body);
	}

	/**
	 * userIP and loginUserId are fixed to the loopback address and the test user; verify and
	 * remove both send this map as tokenInfo.
	 */
	private static Map<String, Object> tokenInfo(String token) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("token", token);
		info.put("userIP", "127.0.0.1");
		info.put("loginUserId", "zhangsan");
		return info;
	}

	@Test
	void hello() {
		assertEquals("hello, devuser", get("/api/login/hello").getString("msg"));
	}

	@Test
	void passwordLoginSetsCookiesAndRefusesAWrongPassword() {
		// Credentials go as query parameters with no body, and the raw ResponseEntity is kept so
		// the Set-Cookie header can be read.
		ResponseEntity<String> response = rest.postForEntity("/api/login/userPassword?loginId=zhangsan&password=654321", null, String.class);
		JSONObject answer = JSON.parseObject(response.getBody());
		assertEquals(0, answer.getIntValue("resultCode"));
		assertEquals("张三", answer.getString("userName"));
		assertEquals("440100000000", answer.getString("orgCode"));
		assertEquals("index.html", answer.getString("backtoUrl"));
		assertNotNull(answer.getString("userId"));
		// The login cookie must hold the same value that comes back as userToken, checked as a
		// prefix because cookie attributes follow the value.
		assertTrue(response.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
				.anyMatch(c -> c.startsWith("YgNetLoginToken=" + answer.getString("userToken"))));

		// A wrong password and an unknown login id both answer 50001, so a caller cannot tell the
		// two apart.
		assertEquals(50001, login("zhangsan", "000000").getIntValue("resultCode"));
		assertEquals(50001, login("nobody", "654321").getIntValue("resultCode"));
	}

	@Test
	void passwordsStayOutOfTheDebugLog(CapturedOutput output) throws Exception {
		// Only AppLoginController's logger is raised; setting it back to null in finally restores
		// the inherited level for later tests even if a call throws.
		LoggingSystem logging = LoggingSystem.get(getClass().getClassLoader());
		logging.setLogLevel(AppLoginController.class.getName(), LogLevel.DEBUG);
		try {
			login("zhangsan", "secret-8841");
			createToken("{\"userLoginId\":\"zhangsan\",\"userPassword\":\"secret-8842\"}");
		} finally {
			logging.setLogLevel(AppLoginController.class.getName(), null);
		}
		// The first check proves debug output was captured, so the second cannot pass just because
		// nothing was logged; the prefix secret-884 covers both passwords used above.
		assertTrue(output.getOut().contains("loginId=zhangsan"));
		assertFalse(output.getOut().contains("secret-884"));
	}

	@Test
	void emailAndMobileAreLoginIds() {
		assertEquals("zhangsan", login("zs@example.com", "654321").getString("loginId"));
		assertEquals("zhangsan", login("13800000001", "654321").getString("loginId"));
	}

	@Test
	void userTokenIsVerifiedThenRemoved() throws Exception {
		// extraData is itself a JSON string nested in bizData, and verify answers it parsed, so k
		// reads back as the number 1.
		JSONObject created = createToken("{\"userLoginId\":\"zhangsan\",\"userPassword\":\"654321\",\"extraData\":\"{\\\"k\\\":1}\"}");
		assertEquals(0, created.getIntValue("resultCode"));
		assertEquals("张三", created.getString("userName"));
		assertNotNull(created.getString("tokenExpiredTime"));
		String token = created.getString("token");

		JSONObject live = verify(tokenInfo(token), "demoAppKey2026");
		assertEquals(0, live.getIntValue("resultCode"));
		assertEquals("zhangsan", live.getString("loginId"));
		assertEquals(1, live.getJSONObject("extraData").getIntValue("k"));

		Map<String, Object> remove = signed("demoAppKey2026");
		remove.put("tokenInfo", tokenInfo(token));
		// The first remove succeeds and a second remove of the same token answers -1, after which
		// verify reports 1303 for it.
		assertEquals(0, json(HttpMethod.POST, "/api/login/token/remove", remove).getIntValue("resultCode"));
		assertEquals(-1, json(HttpMethod.POST, "/api/login/token/remove", remove).getIntValue("resultCode"));
		assertEquals(1303, verify(tokenInfo(token), "demoAppKey2026").getIntValue("resultCode"));
	}

	@Test
	void tokenCreateRefusesABadSignAndAWrongPassword() throws Exception {
		Map<String, Object> body = signed("wrongKey");
		// A body signed with wrongKey is refused with -1, and so is a correctly signed body whose
		// bizData carries a wrong password.
		assertEquals(-1, json(HttpMethod.POST, "/api/login/token/create", body).getIntValue("resultCode"));
		assertEquals(-1, createToken("{\"userLoginId\":\"zhangsan\",\"userPassword\":\"1\"}").getIntValue("resultCode"));
	}

	@Test
	void appTokenCarriesTheAppName() throws Exception {
		JSONObject created = createToken(null);
		assertEquals(0, created.getIntValue("resultCode"));
		assertEquals("演示应用", created.getString("appName"));
		assertEquals("demoApp", verify(tokenInfo(created.getString("token")), "demoAppKey2026").getString("appId"));
	}

	@Test
	void verifyAnswersItsErrors() throws Exception {
		// The sign error 16801 is answered even though the token x is bogus too, so the sign is
		// checked before the token.
		assertEquals(16801, verify(tokenInfo("x"), "wrongKey").getIntValue("resultCode"));
		assertEquals(1302, verify(null, "demoAppKey2026").getIntValue("resultCode"));
		assertEquals(1301, verify(new HashMap<String, Object>(), "demoAppKey2026").getIntValue("resultCode"));
	}

	@Test
	void filterSetsTheRemoteUserAndLogoutDropsTheToken() throws Exception {
		// Before the login in this test, the filter finds no user and the menu tree answers the
		// not-logged-in message.
		assertEquals("未能获取到当前登录用户！！", get("/api/rest/admin/user/getUserMenuTree?subsystem=vehicle").getString("resultMsg"));
		String token = login("zhangsan", "654321").getString("userToken");
		// The same request now succeeds, so the login must have left the session cookie that get
		// sends.
		assertEquals(0, get("/api/rest/admin/user/getUserMenuTree?subsystem=vehicle").getIntValue("resultCode"));

		// exchange is used so the Cookie header from headers() goes along and the Set-Cookie of
		// the answer can be read.
		ResponseEntity<String> logout = rest.exchange("/api/logout", HttpMethod.GET,
				new org.springframework.http.HttpEntity<Object>(headers()), String.class);
		assertEquals(0, JSON.parseObject(logout.getBody()).getIntValue("resultCode"));
		assertTrue(logout.getHeaders().get(HttpHeaders.SET_COOKIE).stream().anyMatch(c -> c.startsWith("YgNetLoginToken=;")));
		// Logout also drops the token from the store: verify answers 1303, as for a removed token.
		assertEquals(1303, verify(tokenInfo(token), "demoAppKey2026").getIntValue("resultCode"));
		assertEquals("未能获取到当前登录用户！！", get("/api/rest/admin/user/getUserMenuTree?subsystem=vehicle").getString("resultMsg"));
	}

	/**
	 * Builds the Cookie header from the shared cookie field that the earlier login is expected to
	 * have filled.
	 */
	private HttpHeaders headers() {
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, cookie);
		return headers;
	}
}
