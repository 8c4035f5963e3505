/*
 * Handles users' applications for a permission: listing them by status, accepting new ones and
 * reviewing them in batches. A new application is stored with status "0" and the submission time,
 * and is refused if `isExist` already finds one for the same applicant and permission code. Review
 * stamps each listed application with a review time and the new status. When the status is "1" it
 * first resolves the applicant's user id and the permission's group id, then inserts that
 * user-group membership. Both write paths clear the "MenuTreeCache" cache after the database
 * writes.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.repository.admin.GroupRepository;
import com.peldevia.console.repository.admin.UserApplyRepository;
import com.peldevia.console.repository.admin.UserGroupRepository;
import com.peldevia.console.repository.admin.UserRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.utils.ExCacheUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userApplyService")
public class UserApplyService implements BizService {
	
	@Autowired
    UserApplyRepository userApplyRepository;
	
	@Autowired
    UserGroupRepository userGroupRepository;
 
		@Autowired
	    GroupRepository groupRepository;
	    @Autowired
	    UserRepository userRepository;

	public DataRepository getDataRepository() {
		return userApplyRepository;
	}
	
	/**
	 * 设置登录用户id
	 */
	@Override
	public void setLoginUserId(String loginUserId) {
		// Only the application and user-group repositories get the login id, since these are the
		// two this service inserts into or updates; the group and user repositories are used only
		// for reads.
		userApplyRepository.setLoginUserId(loginUserId);
		userGroupRepository.setLoginUserId(loginUserId);
	}
	
	/**
	 * 用户申请列表
	 */
	public Map userApplyList(Map map) {

	    Map<String, Object> resultMap = new HashMap<String, Object>();
        ExArrayList<Map<String, Object>> list = null;
        // The raw values go through String.valueOf, so a missing key reaches the parser as the
        // text "null", with 1 (and 10 for the page size) as fallbacks.
        int pageIndex = ExStringUtils.parseInt(String.valueOf(map.get("pageIndex")), 1);
        int pageSize = ExStringUtils.parseInt(String.valueOf(map.get("pageSize")), 10);
        Object ztValue = map.get("zt");
        String zt = ztValue == null ? null : String.valueOf(ztValue);

        if (null == zt || ExStringUtils.isBlank(zt)) {
            
        	resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "状态不能为空");
            return resultMap;
        } else {
            
        	map.put("zt", zt);

            list = (ExArrayList) userApplyRepository.userGroupApplyList(map, pageIndex, pageSize);
            // The column value map comes from the user repository, not the application repository,
            // while the rows come from the application query.
            resultMap = ExControllerUtils.buildTableData(list, userRepository.getColumnValueListMap(), pageIndex, pageSize);
            resultMap.put("resultCode", 0);
            resultMap.put("resultMsg", "OK");
            return resultMap;
        }
	 }
	

public Map addApply(Map dataMap){
		
		Map<String, Object> resultMap = new HashMap<String,Object>();
		// Both values are cast, so a non-String value throws ClassCastException before any check
		// runs.
		String sqqx=(String)dataMap.get("sqqx");	    	
		String sqr= (String)dataMap.get("sqr");
	
		if (ExStringUtils.isBlank(sqqx)) { // 申请权限码为空				
			
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "申请权限不能为空");			
			
			return resultMap;
			
		} 
		else {
			
			Map map = userApplyRepository.isExist(sqr, sqqx);

			// Any row returned for this applicant and permission code counts as an existing
			// application, whatever its status, so the insert is skipped.
			if(map.size()>0)
			{
			    resultMap.put("resultCode", 1);
	            resultMap.put("resultMsg", "正在处理中，请勿重复操作！");
	  
	            return resultMap;
			}else{
			
					     //插入申请表                         
			             dataMap.put("sqsj",new Date());
			             // New applications start at status "0"; updateApply grants membership
			             // only when it is given status "1".
			             dataMap.put("zt","0");
			             userApplyRepository.doInsert(dataMap);
			             
			             //清除缓存菜单
	             		ExCacheUtils.clearAll("MenuTreeCache");	      
			
						resultMap.put("resultCode", 0);
						resultMap.put("resultMsg", "OK");
						return resultMap;
			}
						
		}	
	
}	



	/**
	 * 审核
	 */
  public Map updateApply(Map dataMap) {
    	
		Map<String, Object> resultMap = new HashMap<String,Object>();
		
		// ids is a comma-separated list such as "3,7", which gives two passes of the loop below.
		String ids = (String) dataMap.get("ids");
		String zt = (String) dataMap.get("zt");
	
		
		 if (ExStringUtils.isBlank(ids)) {//ids为空
				
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "申请编号不能为空");
				return resultMap;
				
			} else if(ExStringUtils.isBlank(zt)) {
	            resultMap.put("resultCode", 1);
	            resultMap.put("resultMsg", "状态不能为空");
	            return resultMap;
	        } else {
	
	        String[] strs = ids.split(",");
	
		for(int i=0;i<strs.length;i++){
			
			// Integer.valueOf does not trim, so "3, 7" throws NumberFormatException on " 7".
			int id = Integer.valueOf(strs[i]);
			// The same dataMap is passed to every doUpdate, so every application gets the same
			// status and a fresh review time for its pass.
			dataMap.put("shsj",  new Date()); 
			
			if("1".equals(zt)) {
				Map applyQuery = new HashMap<String,Object>();
				applyQuery.put("id", id);
				Map map = userApplyRepository.findOne(applyQuery);
								
				String sqr=(String) map.get("sqr");
				String sqqx=(String) map.get("sqqx");
				Map user=userRepository.findUserDetail(sqr);
				Map group=groupRepository.findGroupId(sqqx);
				// Returning here inside the loop leaves the memberships and updates from earlier
				// ids in the database, and skips the cache clear below.
				if(user.size()<=0){
					resultMap.put("resultCode", 1);
					resultMap.put("resultMsg", "该用户不在用户表中，无法授权");
					return resultMap;
				}
				if(group.size()<=0){
					resultMap.put("resultCode", 1);
					resultMap.put("resultMsg", "申请权限所在的组不能为空");
					return resultMap;
				}
				// The casts need both lookups to hold Integer values; any other type throws
				// ClassCastException.
				int userid = (int) user.get("userId");
				int groupid = (int) group.get("userGroupId");
				Map userGroupMap=new HashMap<String,Object>();
				userGroupMap.put("userId", userid);
				userGroupMap.put("userGroupId", groupid);
				userGroupRepository.doInsert(userGroupMap);			
			
			}

			// The application row is updated only after the membership insert succeeds, for every
			// status value.
			userApplyRepository.doUpdate(id, dataMap);
		} 
		         
		         //清除缓存菜单
         		ExCacheUtils.clearAll("MenuTreeCache");	      
		
				resultMap.put("resultCode", 0);
				resultMap.put("resultMsg", "OK");
				return resultMap;
		   
	}		
	
	
	
	
	
	
	
 }

}
