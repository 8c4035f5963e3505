/*
 * Calls the OAuth2 endpoints, which exchange codes with an SSO token server, and checks the
 * answers as well as that no TCP connection to that server stays established afterwards. The
 * cookie field of the base class is set and reset inside a test to choose the named server.
 */
package com.peldevia.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The OAuth2 code exchanges, through the SSO token server stand-in that bin/services.sh starts. */
class OauthTokenTest extends ApiTestSupport {

	@Test
	void authorizeAnswersTheFixedCode() {
		assertEquals("12345", get("/api/oauth2/authorize").getString("code"));
	}

	@Test
	void tokenExchangesTheCodeAtTheSsoServer() {
		JSONObject first = get("/api/oauth2/token?code=c1");
		assertEquals("c1", first.getString("code"));
		assertEquals("YOUR_APP_ID", first.getString("client_id"));
		// Two exchanges of the same code give different access tokens, so nothing is cached
		// between calls.
		assertNotEquals(first.getString("access_token"), get("/api/oauth2/token?code=c1").getString("access_token"));
	}

	@Test
	void namedServerIsTakenFromTheCookieBeforeTheParameter() {
		assertEquals("ygnetClient", get("/api/oauth2/token/x?tokenServerName=ygnet&code=c2").getString("client_id"));
		// With the cookie naming ygnet, the parameter none is overridden and the exchange still
		// goes through; cookie is reset to null so the next request carries no cookie.
		cookie = "tokenServerName=ygnet";
		assertEquals("c3", get("/api/oauth2/token/x?tokenServerName=none&code=c3").getString("code"));
		cookie = null;
		// Without a code the named server answers invalid_request.
		assertEquals("invalid_request", get("/api/oauth2/token/x?tokenServerName=ygnet").getString("error"));
	}

	/** Connections established to the SSO stand-in's port 18066 (hex 4692), read from /proc/net/tcp and tcp6. */
	private static long openToSso() throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("/proc/net/tcp")));
		lines.addAll(Files.readAllLines(Paths.get("/proc/net/tcp6")));
		// In each line field 2 is the remote address:port in hex and field 3 the state, where 01
		// means established; the header line fails both tests and is not counted.
		return lines.stream().map(line -> line.trim().split("\\s+")).filter(fields -> fields[2].endsWith(":4692") && "01".equals(fields[3])).count();
	}

	@Test
	void exchangesLeaveNoConnectionOpen() throws Exception {
		get("/api/oauth2/token?code=c5");
		get("/api/oauth2/token/x?tokenServerName=ygnet&code=c6");
		// Zero established connections means both exchanges closed their connections to the SSO
		// server.
		assertEquals(0, openToSso());
	}

	@Test
	void unconfiguredServerAnswersEmpty() {
		// An unconfigured server name gives an empty body, which text answers as null.
		assertNull(text(HttpMethod.GET, "/api/oauth2/token/x?tokenServerName=none&code=c4", null));
	}
}
