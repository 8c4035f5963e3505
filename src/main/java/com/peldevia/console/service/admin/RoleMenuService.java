/*
 * Links roles to menus through RoleMenu beans. addRoleMenu and updateRoleMenu both call isExists
 * first, and it returns an error map or an empty one. An empty map is then filled with resultCode
 * 0 and "OK" after the bean is turned into a field map with ExBeanUtils.describeBean and written.
 * No write happens when the role or the menu is missing, or when another row already holds the
 * pair.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.console.model.RoleMenu;
import com.peldevia.console.repository.admin.MenuRepository;
import com.peldevia.console.repository.admin.RoleMenuRepository;
import com.peldevia.console.repository.admin.RoleRepository;

import java.util.HashMap;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.utils.ExBeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("roleMenuService")
public class RoleMenuService implements BizService{

	@Autowired
	RoleMenuRepository roleMenuRepository;
	
	@Autowired
	RoleRepository roleRepository;
	
	@Autowired
	MenuRepository menuRepository;
	
	public DataRepository getDataRepository(){
		return roleMenuRepository;
	}
	
	@Override
	public void setLoginUserId(String loginUserId) {
		roleMenuRepository.setLoginUserId(loginUserId);
		
	}
	
	public Map addRoleMenu(RoleMenu roleMenu){
					// The map from the check is used as the response, so an empty check result is
					// the same object later filled with "OK".
					Map<String, Object> resultMap = isExists(roleMenu);
					if(resultMap.size()>0){
						return resultMap;
					}
					Map dataMap = ExBeanUtils.describeBean(roleMenu);
					roleMenuRepository.doInsert(dataMap);
					resultMap.put("resultCode", 0);
		    		resultMap.put("resultMsg", "OK");
		    		return resultMap;
	}
    
    public Map updateRoleMenu(int rolemenuId,RoleMenu roleMenu) {
    				// The id goes onto the bean before the check, so a row holding this pair with
    				// the same id counts as the bean's own. The field map written afterwards also
    				// carries the id.
    				roleMenu.setRolemenuId(rolemenuId);
    				Map<String, Object> resultMap = isExists(roleMenu);
				if(resultMap.size()>0){
					return resultMap;
				}
				Map dataMap = ExBeanUtils.describeBean(roleMenu);
		    	roleMenuRepository.doUpdate(rolemenuId, dataMap);
		    	resultMap.put("resultCode", 0);
	    		resultMap.put("resultMsg", "OK");
	    		return resultMap;
    }
    
    /**
     * All three lookups run before any check. Failures are reported in this order: unknown role,
     * unknown menu, then a role-menu pair held by another row than the bean's own. An empty map
     * means the pair may be written.
     */
    public Map  isExists(RoleMenu roleMenu){
    	Map<String, Object> resultMap = new HashMap<>();
    	Map roleQuery = new HashMap<String,Object>();
    	Map menuQuery = new HashMap<String,Object>();
    	int roleId = roleMenu.getRoleId();
    	int menuId = roleMenu.getMenuId();
    	roleQuery.put("roleId", roleId);
    	menuQuery.put("menuId", menuId);
    	// findOne returns an empty map, not null, when nothing matches. The size checks below rely
    	// on that.
    	Map role = roleRepository.findOne(roleQuery);
    	Map menu = menuRepository.findOne(menuQuery);
    	Map roleMenuRow = roleMenuRepository.findByRoleMenuId(roleId,menuId);
    	if(role.size()<=0){
    		resultMap.put("resultCode", 1);
    		resultMap.put("resultMsg", "角色roleId="+roleId+"不存在！！！");
    		return resultMap;
    	}
    	if(menu.size()<=0){
    		resultMap.put("resultCode", 1);
    		resultMap.put("resultMsg", "菜单menuId="+menuId+"不存在！！！");
    		return resultMap;
    	}
    	// If row 5 is updated to a pair that row 5 already holds, the update passes. If row 7
    	// holds that pair, the update is rejected.
    	if(roleMenuRow.size()>0 && !roleMenuRow.get("rolemenuId").equals(roleMenu.getRolemenuId())){
    		resultMap.put("resultCode", 1);
    		resultMap.put("resultMsg", "菜单menuId="+menuId+"重复！！！");
    		return resultMap;
    	}
    	return resultMap;
    }

}
