package com.peldevia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The whole application on a random port, against the MariaDB and Redis that bin/services.sh starts.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected JdbcTemplate jdbc;

	/** Cookie header sent with every call; null for none. */
	protected String cookie;

	protected JSONObject get(String url) {
		return call(HttpMethod.GET, url, null);
	}

	/** Form fields as name, value, name, value... */
	protected JSONObject form(HttpMethod method, String url, Object... fields) {
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			body.add((String) fields[i], fields[i + 1]);
		}
		return call(method, url, body);
	}

	protected JSONObject json(HttpMethod method, String url, Map<String, ?> body) {
		return call(method, url, JSON.toJSONString(body));
	}

	protected String text(HttpMethod method, String url, Object body) {
		HttpHeaders headers = new HttpHeaders();
		if (body instanceof String) {
			headers.setContentType(MediaType.APPLICATION_JSON);
		}
		if (cookie != null) {
			headers.add(HttpHeaders.COOKIE, cookie);
		}
		return rest.exchange(url, method, new HttpEntity<Object>(body, headers), String.class).getBody();
	}

	/** An answer's envelope as "resultCode:resultMsg". */
	protected static String msg(JSONObject answer) {
		return answer.getIntValue("resultCode") + ":" + answer.getString("resultMsg");
	}

	/** A login user: b_user joined to T_AC_SYSUSER, whose password is the last six digits of sfzmhm. */
	protected void addUser(String loginId, String name, String glbm, String email, String mobile) {
		jdbc.update("delete from T_AC_SYSUSER where yhdh = ?", loginId);
		jdbc.update("delete from b_user where loginid = ?", loginId);
		jdbc.update("insert into T_AC_SYSUSER (yhdh, yhmc, mm, glbm, sfzmhm) values (?, ?, '654321', ?, '440101199001654321')",
				loginId, name, glbm);
		jdbc.update("insert into b_user (loginid, username, email, Mobile) values (?, ?, ?, ?)", loginId, name, email, mobile);
	}

	/** Logs in with the password form and keeps the login cookies for the calls that follow. */
	protected JSONObject login(String loginId, String password) {
		org.springframework.http.ResponseEntity<String> response = rest.postForEntity(
				"/api/login/userPassword?loginId={id}&password={pw}", null, String.class, loginId, password);
		java.util.List<String> cookies = new java.util.ArrayList<String>();
		for (String setCookie : response.getHeaders().getOrEmpty(HttpHeaders.SET_COOKIE)) {
			cookies.add(setCookie.split(";")[0]);
		}
		cookie = String.join("; ", cookies);
		return JSON.parseObject(response.getBody());
	}

	private JSONObject call(HttpMethod method, String url, Object body) {
		return JSON.parseObject(text(method, url, body));
	}
}
