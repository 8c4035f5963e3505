/*
 * Pairs a user group id with a user id; both are primitive ints, so an unset one reads 0.
 */
package com.peldevia.console.model;

public class UserGroup {

	private int userGroupId;
	private int userId;

	public int getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(int userGroupId) {
		this.userGroupId = userGroupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
