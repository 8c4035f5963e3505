/*
 * Carries the user details that SysLoginServiceImpl.doLogin copies from one joined user row, after
 * the password matches.
 */
package com.peldevia.common.model;

/**
 * 登录用户信息。
 */
public class LoginUserBean {

	/**
	 * Text even for a numeric column; doLogin fills it with String.valueOf, so a null database id
	 * becomes the text "null".
	 */
	private String userId;
	private String loginId;
	private String userName;
	private String nickName;
	private String mobile;
	private String email;
	/**
	 * doLogin's query takes b_user.orgCode, or glbm from T_AC_SYSUSER when that is null.
	 */
	private String orgCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
}
