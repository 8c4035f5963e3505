/*
 * Links a role id to a menu id, with rolemenuId as the link's own id. Only rolemenuId is boxed, so
 * it alone can be null.
 */
package com.peldevia.console.model;

public class RoleMenu {

	private Integer rolemenuId;
	private int roleId;
	private int menuId;

	public Integer getRolemenuId() {
		return rolemenuId;
	}

	public void setRolemenuId(Integer rolemenuId) {
		this.rolemenuId = rolemenuId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
}
