package com.peldevia.common.service;

import com.peldevia.common.model.LoginUserBean;

import java.util.Map;

/**
 * 登录与令牌服务。
 */
public interface SysLoginService {

	/**
	 * Checks the password of the user whose idColumn (loginId, email or Mobile) is id, and fills
	 * loginUser; false for no such user or a wrong password.
	 */
	boolean doLogin(String idColumn, String id, String password, LoginUserBean loginUser);

	String getUserToken(String loginId, String password, Map extraData);

	String getAppToken(String appId, String appName, Map extraData);

	/** JSON text: resultCode 0 with the token's data when it is live, else a non-zero resultCode. */
	String verifyToken(String token, String userIP, String extraData);

	boolean removeUserToken(String loginId, String token);

	String findAppKey(String appId);

	String findAppName(String appId);

	boolean verifyDataSign(String sign, String appId, String appKey, String nonce, String time);

	String getCookieNameForLoginId();

	String getCookieNameForLoginToken();

	String getCookieNameForLoginUserName();

	String getCookieNameForLoginUserOrgCode();

	String getCookieNameForLoginContextPath();
}
