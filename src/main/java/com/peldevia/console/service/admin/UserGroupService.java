/*
 * Manages the links between users and groups. It lists them page by page, fetches them for one
 * user by numeric id or by `yhdh`, and adds users to a group from a comma-separated list. Links
 * are deleted by member id or by group and user id. `isExists` checks a group and user pair before
 * it is linked. Every method that writes clears the "MenuTreeCache" cache after its database
 * change.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.model.UserGroup;
import com.peldevia.console.repository.admin.GroupRepository;
import com.peldevia.console.repository.admin.UserGroupRepository;
import com.peldevia.console.repository.admin.UserRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.utils.ExCacheUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userGroupService")
public class UserGroupService implements BizService {
	
	@Autowired
    UserGroupRepository userGroupRepository;
	@Autowired
	GroupRepository groupRepository;
	@Autowired
	UserRepository userRepository;

	public DataRepository getDataRepository() {
		return userGroupRepository;
	}
	
	/**
	 * 设置登录用户id
	 */
	@Override
	public void setLoginUserId(String loginUserId) {
		// Only the user-group repository gets the login id, since it is the only one this service
		// writes to.
		userGroupRepository.setLoginUserId(loginUserId);
	}
	
	
	
	/**
	 * 获取群组列表
	 */
	public Map getUserGroupList(Map map) {
			
			
		int pageIndex = ExStringUtils.parseInt(String.valueOf(map.get("pageIndex")), 1);// 页码
	    // With no usable values this method shows page 1 with 20 rows per page.
	    int pageSize = ExStringUtils.parseInt(String.valueOf(map.get("pageSize")), 20);// 每页记录数
	   
		// The cast lets the repository result be treated as an ExArrayList; any other runtime
		// type throws ClassCastException.
		ExArrayList<Map<String, Object>> list = (ExArrayList) userGroupRepository.sysuserGroupList(map, pageIndex, pageSize);//取组包含用户
		// The column value map used to build the table comes from the same repository that ran the
		// query.
		Map<String, Object> resultMap = ExControllerUtils.buildTableData(list, userGroupRepository.getColumnValueListMap(), pageIndex, pageSize);
			
	    resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
			
		return  resultMap;
		      
	 }
	
	/**
	 * 根据userid获取用户群组关联表
	 */
	
	public Map getUserGroup(int userid) {
		Map<String,Object> resultMap = new HashMap<String,Object>();
		
		// This overload and the String one below differ only in their key; both return the full
		// list under "rows" without paging.
		List list = userGroupRepository.getUserGroupList(userid);
		
		resultMap.put("rows", list);
		
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		
		return resultMap;
	}
	/**
	 * 根据yhdh获取用户群组关联表
	 */
	public Map getUserGroup(String yhdh) {
		Map<String,Object> resultMap = new HashMap<String,Object>();
		
		List list = userGroupRepository.getUserGroupList(yhdh);
		
		resultMap.put("rows", list);
		
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		
		return resultMap;
	}


//导入组与用户，插入关联
public Map addUserGroup(Map map) {
	
	Map<String,Object> resultMap = new HashMap<String,Object>();
	
	// The value is cast to Integer and unboxed, so a missing key throws NullPointerException and a
	// String value throws ClassCastException.
	int usergroupid = (Integer)map.get("usergroupid");
	
	String userids=(String)map.get("userids");
	// For "4,9" the loop runs two inserts; the ids are not trimmed or checked for duplicates or
	// existing links here.
	String[] strs = userids.split(",");
	
	for(int i = 0; i < strs.length; i++) {
		// Each pass overwrites "userid" in the caller's map, so every insert gets the whole map,
		// including "usergroupid" and "userids", with the current id as text.
		map.put("userid",strs[i]);
		userGroupRepository.doInsert(map);
	}
	
	//清除缓存菜单
	ExCacheUtils.clearAll("MenuTreeCache");
	      


	resultMap.put("resultCode", 0);
	resultMap.put("resultMsg", "OK");		
	
	return resultMap;
	
}

//根据id删除关联
public Map deleteAction(String userGroupMemberId){
	
		Map<String,Object> resultMap = new HashMap<String,Object>();
	
		userGroupRepository.doDelete(userGroupMemberId);
	
		//清除缓存菜单
		ExCacheUtils.clearAll("MenuTreeCache");
		     
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");

			return resultMap;
	
	}
//根据usergroupid和userId删除关联
public Map deleteGroupUser(int usergroupid,int userid) {
	Map<String,Object> resultMap = new HashMap<String,Object>();
	
	// Zero stands for a missing id, and both ids are checked before any delete is attempted.
	if(userid==0){
		resultMap.put("resultCode", 1);
		resultMap.put("resultMsg","用户编号不能为空!");
		return  resultMap;
	}
	if(usergroupid==0){
		resultMap.put("resultCode", 1);
		resultMap.put("resultMsg","组编号不能为空!");
		return  resultMap;
	}
	userGroupRepository.deleteGroupUser(usergroupid,userid);
	
	//清除缓存菜单
	ExCacheUtils.clearAll("MenuTreeCache");
	
	resultMap.put("resultCode", 0);
	resultMap.put("resultMsg", "OK");
	return  resultMap;
}
//根据groupId和userId查找该组下用户是否存在
public Map isExists(UserGroup userGroup) {
	Map<String,Object> resultMap = new HashMap<String,Object>();
	Map groupQuery=new HashMap<String,Object>();
	Map userQuery=new HashMap<String,Object>();
	int groupId=userGroup.getUserGroupId();
	int userId=userGroup.getUserId();
	  if(groupId==0||userId==0){
		  resultMap.put("resultCode", 1);
		  resultMap.put("resultMsg", "组编号和用户编号不能为空");
		  return  resultMap;
	  }
	  groupQuery.put("usergroupid", groupId);
	  userQuery.put("userId", userId);
	  Map group=groupRepository.findOne(groupQuery);
	  Map user=userRepository.findOne(userQuery);
	  // All three lookups run before any result is checked, so a missing group still costs the
	  // user and member queries.
	  Map member=userGroupRepository.findByUserGroupid(userId, groupId);
	  if(group.size()<=0){
		  resultMap.put("resultCode", 1);
		  resultMap.put("resultMsg", "组groupid="+groupId+"不存在！！！");
		  return  resultMap;
	  }
	  if(user.size()<=0){
		  resultMap.put("resultCode", 1);
		  resultMap.put("resultMsg", "用户userId="+userId+"不存在！！！");
		  return  resultMap;
	  }
	  // A member row for this user and group means the link already exists and must not be
	  // inserted again.
	  if(member.size()>0){
		  resultMap.put("resultCode", 1);
		  resultMap.put("resultMsg", "用户userId="+userId+"重复！！！");
		  return  resultMap;
	  }
	// When every check passes the map is returned empty, so a valid pair is marked only by the
	// absence of resultCode.
	return  resultMap;
}

}
