/*
 * Manages b_usergroupmember, the rows linking users to groups. Member searches join b_user and
 * T_AC_SYSUSER to reach name, status and department. Other methods list a user's groups by numeric
 * id or by yhdh, check a single membership, list a group's members, and delete one member or every
 * member of a group.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("userGroupRepository")
public class UserGroupRepository  extends DataRepositoryJDBC {

	public UserGroupRepository(){
		masterTable = "b_usergroupmember";
		masterTablePK = "userGroupMemberId";
		
		// Registers the glbm column against the value list named CommonValueList.Department in the
		// inherited column-to-value-list map.
		getColumnValueListMap().put("glbm", "CommonValueList.Department");
		
	}
	

/*
 * 获取组内的人员信息+组代码。
 */
	@SuppressWarnings({  "rawtypes" })
	public List<Map<String,Object>>  sysuserGroupList(Map groupMap,int pageIndex,int pageSize){
		
		List<Object> params = new ArrayList<Object>();
        // A member is listed only when b_user.loginid matches a T_AC_SYSUSER yhdh, because the
        // sysuser table supplies glbm.
        String sql = "select ug.userGroupId,ug.userId,u.username,u.status,u.sex, su.glbm from b_usergroupmember ug,b_user u,T_AC_SYSUSER su where ug.userId = u.userId and u.loginid = su.yhdh ";
        
        //根据用户的单位代码
        if (groupMap.containsKey("glbm")) {
            String glbm = groupMap.get("glbm").toString();
            if(glbm!=null && !glbm.equals("")){
                sql += " and su.glbm = ?";
                params.add(glbm);
            }
        }
        
        //根据组编号
        if (groupMap.containsKey("usergroupid")) {
            String usergroupid = groupMap.get("usergroupid").toString();
            if(usergroupid!=null && !usergroupid.equals("")){
                sql += " and ug.userGroupId = ?";
                params.add(usergroupid);
            }
        }
        
        //根据组成员姓名
        if (groupMap.containsKey("username")) {
            String username = groupMap.get("username").toString();
            if (username != null && !username.equals("")) {
                sql += " and u.username like ?";
                // A name such as "li" binds "%li%".
                params.add("%" + username + "%");
            }
        }
        
        
        // The newest memberships come first across pages.
        sql += " order by ug.created desc";
        return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	
	
@SuppressWarnings("unused")
public List getUserGroupList(int userid){
    // The user id is written into the SQL as a number, and the user's most recent memberships come
    // first.
    String sql = "select g.usergroupid,g.groupname,g.isdefault from b_usergroupmember um,b_usergroup g where um.userGroupId = g.userGroupId and um.userId ="+userid;
	sql += " order by um.created desc";
	return this.queryDataBySQL(sql);
}
public List getUserGroupList(String yhdh){
    // The user is reached through the b_user.loginid to t_ac_sysuser.yhdh link, with yhdh bound as
    // a parameter.
    String sql = "select g.usergroupid,g.groupname,g.isdefault from b_usergroupmember um,b_usergroup g ,b_user u,t_ac_sysuser s where um.userGroupId = g.userGroupId  and um.userId = u.userid and u.loginid = s.yhdh and s.yhdh =?";
    sql += " order by s.gxsj desc";
    return this.queryDataBySQL(sql, yhdh);
}


@SuppressWarnings({  "rawtypes" })
public Map findByUserGroupid(int userId,int groupId){
    // A returned row means the user already belongs to the group.
    String sql = "select userGroupId,userId from b_usergroupmember where userGroupId = "+groupId+" and userId = "+userId;
    return this.findOneBySQL(sql);
}



// 删除组内所有人员
public int  doDeleteAllByGroupid(int userGroupId){
	String sql="delete from b_usergroupmember where userGroupId = "+userGroupId; 
	// Returns the number of memberships removed, which is 0 for an empty group.
	return getJdbcTemplate().update(sql);
}

// 删除组内单个人员
public int  deleteGroupUser(int usergroupid,int userid){
	// Removes only the single pairing of that user with that group.
	String sql="delete from b_usergroupmember where userGroupId = "+usergroupid+" and userId = "+userid; 
	return getJdbcTemplate().update(sql);
}

/**
 * 组编号
 * @return
 */
public List findGroupUser(int userGroupId){
	
	// Returns every membership row of the group with all its columns.
	String  sql = "select * from b_usergroupmember where userGroupId = "+userGroupId;
    
	return this.queryDataBySQL(sql);
}



}
