/*
 * Maintains the menu table, paged listing, and adding, updating and deleting entries. Adds and
 * updates check required fields and name uniqueness under the parent first, a delete is refused
 * while children exist, and each successful write clears MenuTreeCache. It also builds menu trees
 * for one user group, where each node carries checked "true" or "false" from GroupMenuRepository.
 * getMenuTree recurses over the full menu list, while creatMenuTree builds a fixed tree of top
 * menus, their children and the children's actions. addMenuUrls copies URLs from a Redis sorted
 * set into MenuUrlRepository when they are not stored yet.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.common.tools.StringTools;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.repository.admin.GroupMenuRepository;
import com.peldevia.console.repository.admin.MenuActionRepository;
import com.peldevia.console.repository.admin.MenuRepository;
import com.peldevia.console.repository.admin.MenuUrlRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.smartframework.common.DataRepository;
import org.smartframework.common.utils.ExCacheUtils;
import org.smartframework.common.utils.ExRedisUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("menuService1")
public class MenuService implements BizService{
	@Autowired
	MenuRepository menuRepository; 
	
	@Autowired
	MenuUrlRepository menuUrlRepository;
	
	@Autowired
	GroupMenuRepository groupMenuRepository;
	
	@Autowired
	MenuActionRepository menuActionRepository;
	

	@Autowired
	GroupService  groupService;

	@Override
	public void setLoginUserId(String loginUserId) {
		menuRepository.setLoginUserId(loginUserId);
	}
	
	public DataRepository getDataRepository(){
		return menuRepository;
	}
	
		
	/**
	 * Paging uses the same defaults as the group list, page 1 with 20 rows, and the rows are
	 * passed on unchanged.
	 */
	public Map  menuListAll(Map map){
		int pageIndex = ExStringUtils.parseInt(String.valueOf(map.get("pageIndex")), 1);
		int pageSize = ExStringUtils.parseInt(String.valueOf(map.get("pageSize")), 20);
		List list = menuRepository.menuListByPage(map, pageIndex, pageSize);
		Map<String,Object> resultMap = ExControllerUtils.buildTableData(list, menuRepository.getColumnValueListMap(), pageIndex, pageSize);
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		return resultMap;
	}
                  
    /**
     * The four fields are checked in a fixed order, and only the first blank one is reported. Each
     * value is cast to String, so a non-String value throws ClassCastException instead of
     * returning an error map.
     */
    public Map  addMenu(Map map) {
    	Map<String,Object> resultMap = new HashMap<String, Object>();
		String menuname = (String) map.get("menuname");
		String parentid = (String) map.get("parentid");
		String menutype = (String) map.get("menutype");
		String menuurl = (String) map.get("menuurl");
		if(ExStringUtils.isBlank(menuname)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单名称不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(parentid)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "上级菜单不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(menutype)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单类型不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(menuurl)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单路径不能为空!");
			return resultMap;
		}
		//判断该菜单名称在其父级菜单下是否存在，若存在返回错误， 否则执行新增操作。
		Map menuMap = menuRepository.findMenudetail(map);
		// findMenudetail gets the whole input map. A non-empty result means a menu with this name
		// already exists under the same parent.
		if(menuMap.size()>0) {
			        resultMap.put("resultCode", 1);
					resultMap.put("resultMsg", "该菜单名称在其父级菜单中已存在!");
					return resultMap;
		}
		// The insert runs only after validation and the duplicate check pass. The tree cache is
		// cleared after it.
		Long menuid = (Long)menuRepository.doInsert(map);
					//清除菜单权限树形结构缓存
					ExCacheUtils.clearAll("MenuTreeCache");
					resultMap.put("resultCode", 0);
					resultMap.put("resultMsg", "OK");
					return  resultMap;
    }
    
    /**
     * Unlike addMenu, parentid may be of any type here, since it goes through String.valueOf; a
     * missing one counts as blank.
     */
    public Map updateMenu(int menuId,Map map) {
    	Map<String,Object> resultMap = new HashMap<String, Object>();
		String  menuname = (String) map.get("menuname");
		String  parentid = String.valueOf(StringTools.isEmpty(map.get("parentid")));
		String menutype = (String) map.get("menutype");
		String menuurl = (String) map.get("menuurl");
		if(ExStringUtils.isBlank(menuname)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单名称不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(parentid)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "上级菜单不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(menutype)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单类型不能为空!");
			return resultMap;
		}else if(ExStringUtils.isBlank(menuurl)){
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "菜单路径不能为空!");
			return resultMap;
		}
		// The edited menu's id is added to the map before the duplicate lookup, so findMenudetail
		// receives it together with the name and the parent. The same map is then used for the
		// update.
		map.put("menuid", menuId);
		//判断该菜单名称在其父级菜单下是否存在，若存在返回错误， 否则执行修改操作。
		Map menuMap = menuRepository.findMenudetail(map);
		if(menuMap.size()>0)  {
			        resultMap.put("resultCode", 1);
					resultMap.put("resultMsg", "该菜单名称在其父级菜单中已存在!");
					return resultMap;
		}
		menuRepository.doUpdate(menuId, map);
		//清除菜单权限树形结构缓存
		ExCacheUtils.clearAll("MenuTreeCache");
					resultMap.put("resultCode", 0);
					resultMap.put("resultMsg", "OK");
					return  resultMap;
    }
    
    public Map doDeleteMenu(int menuId) {
    	Map<String,Object> resultMap = new HashMap<String, Object>();
    	// isParent returns a "total" count of child menus. The delete is refused only when that
    	// count is above zero, and an empty map counts as no children.
    	Map map = menuRepository.isParent(menuId);
    	if(map.size()>0){
    		// The count must come back as a Long for this unboxing cast to succeed.
    		long total = (long)map.get("total");
        		if(total>0){
        			resultMap.put("resultCode", 1);
					resultMap.put("resultMsg", "该菜单下存在子菜单，不可删除!");
					return resultMap;
        		}
        	}
		menuRepository.doDelete(menuId);
		//清除菜单权限树形结构缓存
		ExCacheUtils.clearAll("MenuTreeCache");
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		return  resultMap;
    }
    
    public Map getMenuTree(Map map) {
    	Map<String,Object> resultMap = new HashMap<String, Object>();
    	// userGroupId must be a numeric string. If it is missing or not a number, Integer.parseInt
    	// throws before any query runs.
    	int userGroupId = Integer.parseInt((String)map.get("userGroupId"));
    	int parentId = 0;
    	// every menu is read, so that the recursion finds the children under each level
    	map.remove("parentId");
    	List list = menuRepository.getMenuList(map);
    	// The tree is rooted at parentId 0, so only rows whose parentId is 0 become top-level
    	// nodes.
    	List menuTree= treeMenuList(list, parentId,userGroupId);
    	resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		resultMap.put("rows", menuTree);
		return  resultMap;
    }

	/**
	 * Each call scans the whole list for rows whose parentId equals the given id, and it recurses
	 * on each match to fill its children before marking it. With rows (1,0), (2,1) and (3,1), a
	 * call with 0 picks menu 1, its call with 1 picks 2 and 3, and their calls return empty lists.
	 * Parent links must not form a cycle, or the recursion never ends. Every node placed in the
	 * tree costs one group-menu query.
	 */
	public List treeMenuList(List list,int parentId,int userGroupId){
		List menuList = new ArrayList();
		for (Object menuData : list) {
			Map result = (Map) menuData;
			// menuId and parentId must be held as Integer values for these casts to succeed.
			int menuId = (int) result.get("menuId");
			int pid = (int) result.get("parentId");
			if(parentId == pid) {
				List children = treeMenuList(list,menuId,userGroupId);
				//找到子节点，放在父节点的children里面
				result.put("children", children);
				//查询该菜单id下是否有关系权限
				Map groupMenu = groupMenuRepository.findByGroupMenuId(userGroupId, menuId);
				if(groupMenu.size()>0){
					result.put("checked", "true");
				}else{
					result.put("checked", "false");
				}
				menuList.add(result);
			}
		}
		return menuList;
	}
	
	public Map creatMenuTree(Map map) {
    	Map<String,Object> resultMap = new HashMap<String, Object>();
    	List<Map<String,Object>> children=null;
    	List<Map<String,Object>> actions=null;
    	Map<String,Object> childParams = new HashMap<String,Object>();
    	int userGroupId = Integer.parseInt((String)map.get("userGroupId"));
    	// The caller's parentId is overwritten with 0, so the first query returns only top-level
    	// menus.
    	map.put("parentId", 0);
    	List<Map<String,Object>> list = menuRepository.getMenuList(map);
    	if(list.size()>0) {
    		for (Object menuData : list) {
    			Map result = (Map) menuData;
    			int menuid  =  (int) result.get("menuId");
    			if("null".equals(menuid) || "0".equals(menuid)) {
    				continue;
    			}
    			//根据菜单id查询是否已有关系权限
    			Map groupMenu = groupMenuRepository.findByGroupMenuId(userGroupId, menuid);
    			if(groupMenu.size()>0){
  					result.put("checked", "true");
  				}else{
  					result.put("checked", "false");
  				}
    			    //查询父级菜单id为menuid的子菜单
    								childParams.put("parentId", menuid);
						    			children = menuRepository.getMenuList(childParams);
						    	    	if(children.size()>0) {
									    	   result.put("children", children);
									    	   // total holds the number of direct children, for
									    	   // example 3 when three submenus are found.
									    	   result.put("total", children.size());
									    	   for (Object childData : children) {
												Map child = (Map) childData;
												int childMenuId = (int) child.get("menuId");
												if("null".equals(childMenuId) || "0".equals(childMenuId)){
													continue;
								    			}
												//根据菜单id查询是否已有关系权限
												Map childGroupMenu = groupMenuRepository.findByGroupMenuId(userGroupId, childMenuId);
												// A checked child also marks its top-level parent as
												// checked. An unchecked child never clears a parent
												// that is already checked.
												if(childGroupMenu.size()>0){
													child.put("checked", "true");
													result.put("checked", "true");
												}else{
													child.put("checked", "false");
												}
												
												//查询该子菜单下的菜单操作
												actions = menuActionRepository.findByMenuId(childMenuId);
												if(actions.size()>0) {
										    	   // A child's actions become its children, which makes
										    	   // actions the third and last level of this tree.
										    	   child.put("children", actions);
										    	   for (Object actionData : actions) {
														Map action = (Map) actionData;
														String menuActionName =(String)action.get("menuactionname");
														int menuActionId = (int) action.get("menuActionId");
														if("null".equals(menuActionId) || "0".equals(menuActionId)){
															continue;
										    			}
														 // A matching action marks both itself and its child
														 // menu as checked.
														 boolean flag = isExist(userGroupId, childMenuId, menuActionName);
														 if(flag){
														 action.put("checked", "true");//选中
														 child.put("checked", "true");
														 }else{
															 action.put("checked", "false");
														 }
								    		     }
							    	  }
										    	 
							    	}
									    	   
						    	}
    		 }
    	}
    	
    	 resultMap.put("resultCode", 0);
 		resultMap.put("resultMsg", "OK");
		resultMap.put("rows", list);
		return  resultMap;
    }

	/**
	 * The group-menu row's menuOperation is split on ";" and compared exactly with the action
	 * name. With "add;edit", "edit" gives true and "ed" gives false. A missing row or a blank
	 * value gives false.
	 */
	public boolean isExist(int userGroupId, int menuId, String menuActionName) {
		Map map = groupMenuRepository.findByGroupMenuId(userGroupId, menuId);
		String menuOperation = (String) map.get("menuOperation");
		if(ExStringUtils.isNotBlank(menuOperation)) {
		String[] operations = menuOperation.split(";");
		for(int i=0;i<operations.length;i++) {
			if(menuActionName.equals(operations[i])) {
				return true;
			}
		}
		}
		return false;
	}
	
	/**
	 * 从redis中获取拦截到的接口url，在数据库中查找该url，不存在则插入
	 */
	public void addMenuUrls(){
		// Only members with scores from 0.0 to 1.0 are read, and a Redis range by score includes
		// both ends.
		Set<String> set = ExRedisUtils.zrangeByScore("SCAPIUrl",0.0,1.0);
		for(String url:set){
			Map<String,Object> map = new HashMap<>();
			map.put("url", url);
			// Each URL costs one lookup, and an insert only when it is absent. This keeps repeated
			// runs from adding a URL twice.
			if(findMenuUrl(map)==null){
				menuUrlRepository.doInsert(map);
			}
		}
	}
	
	/**
	 * An empty repository result becomes null, which is the signal addMenuUrls checks before
	 * inserting.
	 */
	public Map<String,Object> findMenuUrl(Map<String,Object> map){
		Map menuUrl = menuUrlRepository.findOne(map);
		if(menuUrl.size()>0){
			return menuUrl;
		}else{
			return null;
		}
	}
}
