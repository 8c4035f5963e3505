/*
 * Reads b_rolemenu, the link table between roles in b_role and menus in b_menu. It offers a paged
 * list joined with role and menu names, filtered by an optional role id, and a check for whether
 * one role and menu pair is already linked.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("roleMenuRepository")  
public class RoleMenuRepository extends DataRepositoryJDBC{

	public RoleMenuRepository() {
		masterTable = "b_rolemenu";
		masterTablePK = "rolemenuId";
	}

	/**
	 * 获得所有的角色菜单关联信息，包括角色信息和菜单信息
	 * 
	 * @param roleMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> RoleMenuList(Map roleMap, int pageIndex,int pageSize) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// Inner joins on both sides, so links to a missing role or menu are not listed.
		String sql = "select rm.rolemenuId,r.roleId,r.roleType,r.roleName,m.menuId,m.menuName from b_role r,b_rolemenu rm,b_menu m where r.roleId = rm.roleId "
				+ "and rm.menuId = m.menuId ";
		// 根据角色id查找
		if (roleMap.containsKey("roleId")) {
			// A blank roleId leaves the filter off and pages through every link.
			String roleId = roleMap.get("roleId").toString();
			if (roleId != null && !roleId.equals("")) {
				sql += " and r.roleId = ?";
				params.add(roleId);
			}
		}
		return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	
	/**
	 * 
	 * 查询角色编号和菜单编号是否存在。
	 * 
	 * @param roleId
	 * @param menuId
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map findByRoleMenuId(int roleId, int menuId){
		// Both ids are written into the SQL as numbers; a returned row means the role already has
		// that menu.
		String  sql = "select rolemenuId,roleId,menuId from b_rolemenu where roleId = "+roleId+" and menuId = "+menuId;
	    return this.findOneBySQL(sql);
	}

}
