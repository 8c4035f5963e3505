/*
 * Pairs a user group id with a menu id and a menuOperation string, with usergrouprightId as the
 * row's own id.
 */
package com.peldevia.console.model;

public class GroupMenu {

	/**
	 * Boxed, so it alone can be null; the int ids read 0 when unset.
	 */
	private Integer usergrouprightId;
	private int usergroupId;
	private int menuId;
	private String menuOperation;

	public Integer getUsergrouprightId() {
		return usergrouprightId;
	}

	public void setUsergrouprightId(Integer usergrouprightId) {
		this.usergrouprightId = usergrouprightId;
	}

	public int getUsergroupId() {
		return usergroupId;
	}

	public void setUsergroupId(int usergroupId) {
		this.usergroupId = usergroupId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getMenuOperation() {
		return menuOperation;
	}

	public void setMenuOperation(String menuOperation) {
		this.menuOperation = menuOperation;
	}
}
