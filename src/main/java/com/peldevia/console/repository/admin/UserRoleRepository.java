/*
 * Gives JDBC access to b_userrole, keyed by userRoleId, with one lookup by user and role together.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("userRoleRepository")
public class UserRoleRepository extends DataRepositoryJDBC{
	public UserRoleRepository() {
		masterTable = "b_userrole";
		masterTablePK = "userRoleId";
	}
	@SuppressWarnings("unchecked")
	public Map findByUserRoleid(String userId, String roleId) throws Exception{
		String sql = "select userId,roleId from b_userrole where userId = ? and roleId = ?";
		return findOneBySQL(sql, userId, roleId);
	}
}
