/*
 * Queries and deletes rows of b_usergroupright, the link table between user groups in b_usergroup
 * and menus in b_menu. The paged list joins all three tables and adds optional menu and group
 * filters. Other methods look up a group's links, look up a single group and menu pair, and delete
 * every link of one group.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("groupMenuRepository")
public class GroupMenuRepository extends DataRepositoryJDBC{

	public GroupMenuRepository() {
		masterTable = "b_usergroupright";
		masterTablePK = "usergrouprightId";

	}

	/**
	 * 获得所有的用户组菜单关联信息，包括组信息和菜单信息
	 * 
	 * @param menuMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> getGroupMenuList(Map menuMap, int pageIndex,int pageSize) throws Exception{
		List<Object> params = new ArrayList<Object>();
		// Inner joins on both sides, so a link is listed only when its group and its menu both
		// still exist.
		String sql = "select gm.usergrouprightId,g.userGroupId,g.groupName,m.menuId,m.menuName,m.parentId from b_usergroup g,b_usergroupright gm,b_menu m where g.userGroupId = gm.usergroupId "
				+ "and gm.menuId = m.menuId";
		//根据菜单id查找
		if (menuMap.containsKey("menuId")) {
			if (menuMap.get("menuId") != null&& !menuMap.get("menuId").equals("")) {
				sql += " and m.menuId = ?";
				// String.valueOf turns the stored value, such as Integer 12, into the text "12"
				// before binding.
				params.add(String.valueOf(menuMap.get("menuId")));
			}
		}
		//根据用户组id查找
        if (menuMap.containsKey("userGroupId")) {
            if (menuMap.get("userGroupId") != null&& !menuMap.get("userGroupId").equals("")) {
                // Filtering by group also restricts the result to menus whose parentId is 0, so
                // only top-level menus are listed for that group.
                sql += " and g.userGroupId = ? and parentId = 0";
                params.add(String.valueOf(menuMap.get("userGroupId")));
            }
        }
		return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	/**
	 * 获得用户组的菜单关联信息
	 * @param groupId
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List  findByGroupId(int groupId){
		// The join keeps only links whose menuId is present in b_menu.
		String sql = "select gm.usergrouprightId,m.menuId,m.menuName from b_usergroupright gm,b_menu m where gm.menuId = m.menuId";
		 if(!"null".equals(groupId)&&!"0".equals(groupId)){
			 sql += " and gm.userGroupId = '"+groupId+"' and parentId = 0";
		 }
		
		return this.queryDataBySQL(sql);
	}
	/**
	 * 用户组编号 + 页面编号
	 * @param groupId
	 * @param menuId
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map  findByGroupMenuId(int groupId,int menuId){
		// Both ids are written into the SQL as numbers, and at most one row is returned for the
		// pair.
		String  sql = "select usergrouprightId,usergroupId,menuId,menuOperation from b_usergroupright where usergroupId = "+groupId+" and menuId = "+menuId;
		return this.findOneBySQL(sql);
	}
	
	/**
	 * 
	 * 删除用户组下的所有权限
	 * 
	 */
	public int  deleteByGroupId(int usergroupId){
		String sql="delete from b_usergroupright where usergroupId = "+usergroupId;
    	// Returns the count of deleted links, which is 0 when the group has none.
    	return getJdbcTemplate().update(sql);
	}

}
