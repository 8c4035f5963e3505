/*
 * Manages user groups: it pages group rows out of GroupRepository and turns their timestamps into
 * text, and it inserts or updates a group only after checking the name against existing groups.
 * Each successful write clears the whole MenuTreeCache region. Every method that returns a map
 * puts resultCode 0 with "OK" in it, or resultCode 1 with a message when the name is taken.
 * setLoginUserId only passes the user on to the repository.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.repository.admin.GroupRepository;
import com.peldevia.console.repository.admin.MenuRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.utils.ExCacheUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("groupService")
public class GroupService implements BizService {

	@Autowired
	GroupRepository groupRepository;
	
	@Autowired
	MenuRepository menuRepository;
	
	@Autowired
	GroupMenuService groupMenuService;
	
	@Override
	public void setLoginUserId(String loginUserId) {
		// The login user is kept on the repository, not in this service, so later repository
		// writes run under that user.
		groupRepository.setLoginUserId(loginUserId);
	}
	
	public DataRepository getDataRepository(){
		return groupRepository;
	}
	
	public Map getGroupList(Map map)throws Exception{
			 // A missing key becomes the text "null" through String.valueOf, and the second
			 // argument of parseInt is the fallback, so the list defaults to page 1 with 20 rows.
			 int pageIndex = ExStringUtils.parseInt(String.valueOf(map.get("pageIndex")), 1);
			 int pageSize = ExStringUtils.parseInt(String.valueOf(map.get("pageSize")), 20);
			 ExArrayList<Map<String,Object>> list = (ExArrayList)groupRepository.groupList(map,pageIndex,pageSize);
			for (Object data : list) {
				Map result = (Map)data;
				Date created = (Date)result.get("created");
				Date updated = (Date)result.get("updated");
				// The formatter is built inside the loop, so no SimpleDateFormat instance is
				// shared between calls or threads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Each row map is changed in place, and buildTableData then gets text such as
				// "2020-01-31 08:05:09" instead of Date objects. A null date is left as null.
				if(null != created) {
					result.put("created", sdf.format(created));
				}
				if(null != updated) {
					result.put("updated", sdf.format(updated));
				}
			}
			 Map<String, Object> resultMap = ExControllerUtils.buildTableData(list, groupRepository.getColumnValueListMap(), pageIndex, pageSize);
			 resultMap.put("resultCode", 0);
			 resultMap.put("resultMsg", "OK");
			 return resultMap;
		}
	
	public Map addGroup(Map map){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		String groupname = (String) map.get("groupname");
		Map sameNameGroup = groupRepository.findGroupId(groupname);
		// findGroupId returns an empty map when no group has this name. Any entry means the name
		// is taken, and nothing is inserted.
		if(sameNameGroup.size()>0){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "该组名称已存在");
			return resultMap;
		}
		// Every new group is stored with isdefault 1, and any value the caller sent is
		// overwritten.
		map.put("isdefault", 1);
		// After the insert the cached menu permission trees are dropped, so they are built again
		// with the new group.
		Long groupid = (Long)groupRepository.doInsert(map);
		//清除菜单权限树形结构缓存
					ExCacheUtils.clearAll("MenuTreeCache");
					resultMap.put("resultCode", 0);
					resultMap.put("resultMsg", "OK");
					return  resultMap;
	}
	
	/**
	 * A non-empty result from isExistGroup rejects the change with resultCode 1 before anything is
	 * written.
	 */
	public Map doUpdateGroup(int usergroupId, Map map) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		String groupname = (String) map.get("groupname");
		//先判断usergroupId组名并执行update方法
		Map sameNameGroup = groupRepository.isExistGroup(usergroupId, groupname);
		if(sameNameGroup.size()>0){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "该组名称已存在");
			return resultMap;
		}
		// The update runs only after the duplicate-name check, and the tree cache is cleared right
		// after it.
		groupRepository.doUpdate(usergroupId, map);
		//清除菜单权限树形结构缓存
		ExCacheUtils.clearAll("MenuTreeCache");
					resultMap.put("resultCode", 0);
					resultMap.put("resultMsg", "OK");
					return  resultMap;
	}
	
}
