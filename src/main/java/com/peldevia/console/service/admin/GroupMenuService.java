/*
 * Manages which menus each user group is granted, through GroupMenuRepository. Every add or update
 * first runs isExists, which checks the group, the menu and duplicates. Every write then clears
 * the MenuTreeCache cache. addGroupPower replaces a group's whole grant set by deleting it and
 * adding each entry through addGroupMenu. Outcomes are maps with resultCode 0 on success, or 1
 * with a message on failure.
 */
package com.peldevia.console.service.admin;

import com.alibaba.fastjson.JSONArray;
import com.peldevia.common.template.BizService;
import com.peldevia.console.model.GroupMenu;
import com.peldevia.console.repository.admin.GroupMenuRepository;
import com.peldevia.console.repository.admin.GroupRepository;
import com.peldevia.console.repository.admin.MenuRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.utils.ExBeanUtils;
import org.smartframework.common.utils.ExCacheUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("groupMenuService")
public class GroupMenuService implements BizService {
	@Autowired
	GroupMenuRepository groupMenuRepository;
	
	@Autowired
	GroupRepository groupRepository;
	
	@Autowired
	MenuRepository menuRepository;
	
	public DataRepository getDataRepository() {
		return groupMenuRepository;
	}
	@Override
	public void setLoginUserId(String loginUserId) {
		groupMenuRepository.setLoginUserId(loginUserId);
	}
	
	/**
	 * The map is copied into a GroupMenu bean, skipping null values, only for validation. The
	 * insert uses the map itself.
	 */
	public Map addGroupMenu(Map map){
		GroupMenu groupMenu = new GroupMenu( );
		boolean ignoreNull = true;
    	ExBeanUtils.copyTo(groupMenu, map, ignoreNull);
		
    	Map<String,Object> resultMap = isExists(groupMenu);      //判断用户组与菜单的合法性
        
        // isExists returns an empty map when the input is valid, and that same map is then filled
        // as the success result.
        if(resultMap.size()>0){
        	return resultMap;
        }else{
			groupMenuRepository.doInsert(map);
			ExCacheUtils.clearAll("MenuTreeCache");
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");
        }
        return resultMap;
	}
	
	public Map updateGroupMenu(int usergrouprightId,GroupMenu groupMenu){
		// The id is set first because isExists reports a matching row as a duplicate only when the
		// row's usergrouprightId differs from the bean's.
		groupMenu.setUsergrouprightId(usergrouprightId);
		Map<String,Object> resultMap = isExists(groupMenu);      //判断用户组与菜单的合法性
        
        if(resultMap.size()>0){
        	return resultMap;
        }else{
        	Map dataMap = ExBeanUtils.describeBean(groupMenu);
			groupMenuRepository.doUpdate(usergrouprightId, dataMap);
			ExCacheUtils.clearAll("MenuTreeCache");
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");
        }
        return resultMap;
	}
	
	/**
	 * Returns the group's granted rows as rowData1. rowData2 holds what getNOPowerMenu returns for
	 * the granted menu ids, each converted to a string.
	 */
	public Map findByGroupId(int groupId){
		Map<String,Object> resultMap=new HashMap<String,Object>( );
		List groupMenus = groupMenuRepository.findByGroupId(groupId);
		int total = groupMenus.size();
		String menuids[] = new String[total];
		
		for(int i =0;i<total;i++) {
			Map result  = (Map) groupMenus.get(i);
			menuids[i] = String.valueOf(result.get("menuid"));
		}
		
		List noPowerMenus = menuRepository.getNOPowerMenu(menuids);
		
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		resultMap.put("rowData1", groupMenus);
		resultMap.put("rowData2", noPowerMenus);
		return resultMap;
	}
	
	public Map findByGroupMenuId(int usergroupId,int menuId){
		return groupMenuRepository.findByGroupMenuId(usergroupId, menuId);
	}
	
	public Map deleteByGroupId(int usergroupId){
		Map<String,Object> resultMap=new HashMap<String,Object>( );
		// A group id of 0 is rejected before anything is deleted.
		if(usergroupId == 0){//判断用户组编号是否合法
        	resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "组编号不能为空!");
			return resultMap;
        }
		groupMenuRepository.deleteByGroupId(usergroupId);
		ExCacheUtils.clearAll("MenuTreeCache");
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		return resultMap;
	}
	
	public Map addGroupPower(Map map){
		Map<String,Object> resultMap=new HashMap<String,Object>( ); 
		Map data =new HashMap<String, Object>();
		// usergroupId must arrive as a numeric string: another type fails the cast, and a
		// non-number fails the parse.
		int groupId = Integer.valueOf((String)map.get("usergroupId"));
		JSONArray menu = (JSONArray) map.get("menu");
		// All of the group's grants are deleted before any entry is added, so the menu list
		// becomes the complete new set.
		groupMenuRepository.deleteByGroupId(groupId);
		data.put("usergroupId", groupId);
		for (Object entry : menu) { 
			String menuIdRight = (String)entry;
			String menuId = null;
			String menuOperation = null;
			// An entry is "menuId" or "menuId;operation", split at the first ";", so "12;edit"
			// gives menuId "12" and operation "edit". Without a ";" the operation is null, so a
			// value from the previous entry in the reused data map does not carry over.
			if(menuIdRight.contains(";")){
				int index = menuIdRight.indexOf(";"); 
				menuId = menuIdRight.substring(0, index);
				menuOperation = menuIdRight.substring(index+1);
			}else{
				menuId = menuIdRight;
			}
			data.put("menuId", menuId);
			data.put("menuOperation", menuOperation);
			// The result of each add is not checked, so an entry that fails validation is left out
			// while the overall result stays 0.
			addGroupMenu(data);
		}
		ExCacheUtils.clearAll("MenuTreeCache");
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		return resultMap;
	}
	
	/**
	 * Checks in order that the group exists, the menu exists, and the pair is not already granted
	 * by another row than the bean's own. The first failure is returned, and an empty map means
	 * valid. All three lookups run before any check.
	 */
	public Map isExists(GroupMenu groupMenu){
		Map<String,Object> resultMap=new HashMap<String,Object>( );
		Map groupQuery = new HashMap<String, Object>();
		Map menuQuery = new HashMap<String, Object>();
		int groupId = groupMenu.getUsergroupId( );
		int menuId = groupMenu.getMenuId( );
		groupQuery.put("usergroupid", groupId);
		menuQuery.put("menuId", menuId);
		Map group = groupRepository.findOne(groupQuery);
		Map menu = menuRepository.findOne(menuQuery);
		Map groupMenuRow = groupMenuRepository.findByGroupMenuId(groupId, menuId);
		if( group.size( ) <= 0){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "组groupid=" + groupMenu.getUsergroupId( ) + "不存在！！！");
			return resultMap;
		}else  if( menu.size( ) <= 0){
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "菜单menuid=" + groupMenu.getMenuId( ) + "不存在！！！");
				return resultMap;
			}else {//判断用户组与菜单是否重复
					// Example: an update whose bean has usergrouprightId 9 passes when the
					// matching row's usergrouprightId equals that 9, and fails when it is 4.
					if( groupMenuRow.size( ) > 0 && !groupMenuRow.get("usergrouprightId").equals(groupMenu.getUsergrouprightId( ))){
						resultMap.put("resultCode", 1);
						resultMap.put("resultMsg", "菜单menuid=" + groupMenu.getMenuId( ) + "重复！！！");
						return resultMap;
					}
			}
		return resultMap;
	}

}
