/*
 * Checks password logins against b_user joined to T_AC_SYSUSER, and issues random tokens whose
 * JSON data is kept in Redis under the token: prefix. getUserToken and getAppToken both store
 * through newToken. verifyToken and removeUserToken read the same key back, so a token lives
 * exactly as long as its Redis entry. App keys, app names and cookie names are read from
 * GlobalConfig on each call.
 */
package com.peldevia.common.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.common.model.LoginUserBean;
import com.peldevia.common.service.SysLoginService;
import com.peldevia.common.tools.StringTools;
import com.peldevia.console.repository.admin.UserRepository;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.GlobalConfig;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExRedisUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录与令牌服务：用户密码校验，令牌保存在 Redis 中 7200 秒。
 * Applications are configured as app.key.&lt;appId&gt; and app.name.&lt;appId&gt;; a request is signed
 * with StringTools.MD5(appId + appKey + nonce + time).
 */
@Service("sysLoginService")
public class SysLoginServiceImpl implements SysLoginService {

	private Logger log = LoggerFactory.getLogger(SysLoginServiceImpl.class);

	/** 令牌有效期（秒） */
	public static final int TOKEN_SECONDS = 7200;

	/**
	 * newToken, verifyToken and removeUserToken all build keys with this prefix, so they address
	 * the same entry.
	 */
	private static final String TOKEN_KEY = "token:";

	@Autowired
	private UserRepository userRepository;

	@Override
	public boolean doLogin(String idColumn, String id, String password, LoginUserBean loginUser) {
		// idColumn names a column, so only the three login columns are taken
		if (!Arrays.asList("loginId", "email", "Mobile").contains(idColumn) || ExStringUtils.isBlank(id)
				|| password == null) {
			// An unlisted column, a blank id or a null password answer false exactly like a wrong
			// password.
			return false;
		}
		// coalesce prefers b_user's own username and orgCode and falls back to yhmc and glbm; s.mm
		// is the stored password compared below.
		String sql = "select u.userid,u.loginid,coalesce(u.username,s.yhmc) as username,u.nickName,u.Mobile,u.email,"
				+ "coalesce(u.orgCode,s.glbm) as orgCode,s.mm from b_user u join T_AC_SYSUSER s on u.loginid = s.yhdh where u."
				+ idColumn + " = ?";
		Map user = userRepository.findOneBySQL(sql, id);
		// The password must equal mm exactly, case included; a null mm never matches, since
		// password is non-null here.
		if (user.isEmpty() || !password.equals(user.get("mm"))) {
			return false;
		}
		// loginUser is filled only after the password matches, so on false it keeps what it held.
		loginUser.setUserId(String.valueOf(user.get("userid")));
		loginUser.setLoginId((String) user.get("loginid"));
		loginUser.setUserName((String) user.get("username"));
		loginUser.setNickName((String) user.get("nickName"));
		loginUser.setMobile((String) user.get("Mobile"));
		loginUser.setEmail((String) user.get("email"));
		loginUser.setOrgCode((String) user.get("orgCode"));
		return true;
	}

	/**
	 * The stored loginId is what verifyToken hands back and what LoginUserFilter and
	 * removeUserToken compare against.
	 */
	@Override
	public String getUserToken(String loginId, String password, Map extraData) {
		JSONObject data = new JSONObject();
		data.put("loginId", loginId);
		data.put("extraData", extraData);
		return newToken(data);
	}

	/**
	 * App tokens hold no loginId, so removeUserToken with a non-blank loginId never removes one.
	 */
	@Override
	public String getAppToken(String appId, String appName, Map extraData) {
		JSONObject data = new JSONObject();
		data.put("appId", appId);
		data.put("appName", appName);
		data.put("extraData", extraData);
		return newToken(data);
	}

	private String newToken(JSONObject data) {
		// A UUID's 36 characters lose their four dashes, leaving 32 hex digits as the token.
		String token = UUID.randomUUID().toString().replace("-", "");
		// The caller's JSONObject itself gains tokenCreatedTime before it is written with the
		// TOKEN_SECONDS expiry.
		data.put("tokenCreatedTime", ExDateUtils.formatDateTime(new Date()));
		ExRedisUtils.put(TOKEN_KEY + token, data.toJSONString(), TOKEN_SECONDS);
		return token;
	}

	@Override
	public String verifyToken(String token, String userIP, String extraData) {
		String data = ExRedisUtils.get(TOKEN_KEY + token);
		JSONObject result = new JSONObject();
		// A key that was never written or has expired answers resultCode 1303.
		if (data == null) {
			result.put("resultCode", 1303);
			result.put("resultMsg", "令牌无效或已过期");
		} else {
			// Stored fields are copied first, so the resultCode and resultMsg set after them
			// always win over any same-named stored keys.
			result.putAll(JSON.parseObject(data));
			result.put("resultCode", 0);
			result.put("resultMsg", "令牌有效");
		}
		return result.toJSONString();
	}

	/** Removes the token when it is live and, where a login id is given, belongs to it. */
	@Override
	public boolean removeUserToken(String loginId, String token) {
		if (token == null) {
			return false;
		}
		String data = ExRedisUtils.get(TOKEN_KEY + token);
		// With a blank loginId any live token is removed; otherwise the stored loginId must match.
		// Example: loginId "a" against a token stored for "b" answers false and keeps the token.
		if (data == null || (ExStringUtils.isNotBlank(loginId) && !loginId.equals(JSON.parseObject(data).getString("loginId")))) {
			return false;
		}
		return ExRedisUtils.remove(TOKEN_KEY + token);
	}

	@Override
	public String findAppKey(String appId) {
		return GlobalConfig.getConfigValue("app.key." + appId);
	}

	@Override
	public String findAppName(String appId) {
		return GlobalConfig.getConfigValue("app.name." + appId);
	}

	@Override
	public boolean verifyDataSign(String sign, String appId, String appKey, String nonce, String time) {
		// A missing key or sign fails before any hashing.
		if (appKey == null || sign == null) {
			return false;
		}
		try {
			// A null nonce or time joins as the text "null". equals is case-sensitive, so sign
			// must match the case StringTools.MD5 produces.
			return sign.equals(StringTools.MD5(appId + appKey + nonce + time));
		} catch (Exception e) {
			// Any hashing failure is logged and counted as a failed check, not thrown.
			log.error("验签出错", e);
			return false;
		}
	}

	@Override
	public String getCookieNameForLoginId() {
		// All five cookie names come from the cookie.name.* configuration keys, read on every
		// call.
		return GlobalConfig.getConfigValue("cookie.name.loginId");
	}

	@Override
	public String getCookieNameForLoginToken() {
		return GlobalConfig.getConfigValue("cookie.name.loginToken");
	}

	@Override
	public String getCookieNameForLoginUserName() {
		return GlobalConfig.getConfigValue("cookie.name.userName");
	}

	@Override
	public String getCookieNameForLoginUserOrgCode() {
		return GlobalConfig.getConfigValue("cookie.name.orgCode");
	}

	@Override
	public String getCookieNameForLoginContextPath() {
		return GlobalConfig.getConfigValue("cookie.name.contextPath");
	}
}
