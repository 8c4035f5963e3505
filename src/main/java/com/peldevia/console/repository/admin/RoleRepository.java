/*
 * Reads roles from b_role as a paged list, with an optional partial match on the role name.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("roleRepository")
public class RoleRepository extends DataRepositoryJDBC {

	public RoleRepository() {
		masterTable = "b_role";
		masterTablePK = "roleid";
	}

	/**
	 * 
	 * 查询角色信息
	 * 
	 * @param roleMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> roleList(Map roleMap, int pageIndex,int pageSize) throws Exception {
		List<Object> params = new ArrayList<Object>();
		String sql = "select roleid,roleType,roleName,role,description,permission,isActive,created,createdBy,updated,updatedBy from b_role where 1=1 ";
		// 根据角色名称模糊查询
		if (roleMap.containsKey("rolename")) {
			String rolename = roleMap.get("rolename").toString();
			if (rolename != null && !rolename.equals("")) {
				// A value such as "admin" binds "%admin%", so it matches any role name containing
				// it.
				sql += " and roleName like ?";
				params.add("%" + rolename + "%");
			}
		}
		// With no filter, all roles are paged in the order the database returns them, since no
		// ordering is added.
		return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}

}
