/*
 * Reads user groups from b_usergroup. It serves a paged list with an optional name search. It also
 * has two single-row lookups by name: one finds a group's id, and the other checks whether a
 * different group already uses a name.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("groupRepository")
public class GroupRepository extends DataRepositoryJDBC{

	public GroupRepository(){
		masterTable = "b_usergroup";
		masterTablePK = "userGroupId";
	}
	
	/**
	 * 
	 * 查询用户组列表
	 * 
	 * @param groupMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String,Object>>  groupList(Map groupMap,int pageIndex,int pageSize) throws Exception{
		List<Object> params = new ArrayList<Object>();
        // The "where 1=1" lets the name filter be appended with a leading " and ".
        String sql = "select userGroupId,groupName,isActive,description,isDefault,created,createdBy,updated,updatedBy from b_usergroup where 1=1 ";
        //根据用户组名称模糊查询
        if(groupMap.containsKey("groupName")){
	        String groupName = groupMap.get("groupName").toString();
	        if (groupName != null && !groupName.equals("")) {
	            sql += " and groupName like ?";
	            params.add("%" + groupName + "%");
	        }
        }
        // The ordering is appended after any filter, so pages run from the most recently created
        // group backwards.
        sql += " order by created desc";
        return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	
	/**
	 * 用户组名称
	 * @param groupName
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map  findGroupId(String groupName){
		// "limit 0,1" keeps only the first match, so duplicate names still yield a single id.
		String  sql = "select userGroupId from b_usergroup where groupName = ? limit 0,1";
		return this.findOneBySQL(sql, groupName);
	}
	
	@SuppressWarnings("rawtypes") 
	public Map  isExistGroup(int usergroupId,String groupname){
		// The group with usergroupId is excluded, so when an existing group is saved under its own
		// name it does not count; a returned row means another group already has that name.
		String sql = "select * from b_usergroup where userGroupId<>"+usergroupId+" and groupName = ? limit 0,1";
		return this.findOneBySQL(sql, groupname);
	}
}
