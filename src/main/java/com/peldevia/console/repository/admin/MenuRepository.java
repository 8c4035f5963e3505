/*
 * Reads the menu tree stored in b_menu, where parentId 0 marks a top-level menu. It offers paged
 * and unpaged lists with optional filters, top-level menus outside a given id set, name lookups,
 * and a child count. Missing rows come back as an empty map or an empty string instead of null.
 * One fixed union query returns the menus of the vehicle subsystem.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository("menuRepository")
public class MenuRepository extends DataRepositoryJDBC {

	public MenuRepository(){
		masterTable = "b_menu";
		masterTablePK = "menuId";
		
		// Registers the menuType column against the value list named ValueList.MenuType in the
		// inherited column-to-value-list map.
		getColumnValueListMap().put("menuType", "ValueList.MenuType");
	}
	
	
	@SuppressWarnings({ "rawtypes" })
	public List  menuListByPage(Map menuMap,int pageIndex,int pageSize){
		List<Object> params = new ArrayList<Object>();
		String sql ="select * from b_menu where 1=1";
		if(menuMap.containsKey("parentId")){
			String parentId = menuMap.get("parentId").toString();
			if (parentId != null && !parentId.equals("")) {
				sql += " and parentId = ?";
				params.add(parentId);
			}
		}
		
		if(menuMap.containsKey("menuName")){
			String menuName = menuMap.get("menuName").toString();
			if (menuName != null && !menuName.equals("")) {
				sql += " and menuName like ?";
				params.add("%" + menuName + "%");
			}
		}
		// Sorts by seqno first and breaks ties by newest created, so paging follows the configured
		// menu order.
		sql += " order by seqno, created desc";
		
		return queryDataByPage(sql,pageIndex, pageSize, params.toArray());
	}
	
	
	
	/**
	 * 获得菜单列表
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String,Object>>  getMenuList(Map menuMap){
		List<Object> params = new ArrayList<Object>();
        // Same parentId filter as the paged list, but all matching rows are returned in a single
        // list.
        String sql = "select m.menuId,m.menuName,m.description,m.menuUrl,m.menuType,m.parentId,m.target,m.subSystem,m.isPublic,m.menuKey,seqno,created,createdby,updated,updatedby from b_menu m where 1=1 ";
        if(menuMap.containsKey("parentId")){
            String parentId = menuMap.get("parentId").toString();
            if (parentId != null&& !parentId.equals("")) {
                sql += " and parentId = ?";
                params.add(parentId);
            }
        }
        sql +=" order by seqno,created desc";
        return this.queryDataBySQL(sql, params.toArray());
	}
	
	
	/**
	 * 获得不在指定菜单编号中的一级菜单
	 */
	public  List<Map<String,Object>>  getNOPowerMenu(String[] powerMenuIds){
	    List<Object> params = new ArrayList<Object>();
        String sql = "select * from b_menu where parentId=0 ";
        
        // A null array joins to null, and an empty array or {""} joins to "", so any of these
        // leaves the filter off and every top-level menu is returned.
        String joined = StringUtils.join(powerMenuIds, ",");
        if(joined != null && !joined.equals("")){
            StringBuilder marks = new StringBuilder();
            for (String menuId : powerMenuIds) {
                // One placeholder is added per id; for example {"3","7"} gives "menuId not in
                // (?,?)" with 3 and 7 bound in that order.
                marks.append(marks.length() > 0 ? "," : "").append("?");
                params.add(menuId);
            }
            String str = "(" + marks + ")";
            sql +=" and menuId not in " + str + "";
        }
        
        return this.queryDataBySQL(sql, params.toArray());
	}
	
	
	/**
	 * 
	 * 查找主菜单或子菜单
	 * 
	 */
	@SuppressWarnings({  "rawtypes" })
	public Map  findMenudetail(Map map){
		String menuname = (String) map.get("menuname");
		// String.valueOf binds the text "null" when parentid is absent.
		String parentid = String.valueOf(map.get("parentid"));
		String sql = "select * from b_menu where menuName=? and parentId =?";
		
		// When menuid is given it must be an Integer, and that menu is excluded; a returned row
		// then means another menu under the same parent already has this name.
		if(map.containsKey("menuid")){
			int menuid = (Integer) map.get("menuid");
			sql += " and menuid<>"+menuid;
		}
		
		return this.findOneBySQL(sql, menuname, parentid);
	}
	
	/**
	 * 菜单名称
	 */
	@SuppressWarnings("rawtypes")
	public Map  findMenuid(String menuname){
		String sql = "select menuid from b_menu where menuName =?";
		return this.findOneBySQL(sql, menuname);
	}
	
	/**
	 * 
	 * 判断该菜单是否有下级菜单
	 * 
	 */
	@SuppressWarnings("rawtypes")
    public Map  isParent(int menuid){
	    
	    // Returns one row whose total column holds the number of menus whose parentId is menuid; 0
	    // means it has no children.
	    String sql = "select count(*) as total from b_menu where parentId= "+menuid;
	    
	    return this.findOneBySQL(sql);
	}
	
	
	public Map<String,Object> getMenuMap(String id){
		
		String sql = "SELECT menuId,menuName,enName,description,menuUrl,menuType,parentId,menuIcon,target,subSystem,isPublic,menuKey,seqno FROM b_menu where menuId =?";

		Map<String,Object> map = this.findOneBySQL(sql, id);

		// An empty map is returned when no menu has that id, so callers get a map in every case.
		if(map != null && map.size() > 0){
			return map;
		}else{

			return new HashMap<String, Object>();

		}
	}
	public String getMenuName(String id){
		
		String sql = "SELECT menuName FROM b_menu where menuId =?";
		
		Map<String,Object> map = this.findOneBySQL(sql, id);
		
		// Returns the empty string when no menu has that id.
		if(map != null && map.size() > 0){
			
			return map.get("menuName").toString();
			
		}else{
			
			return "";
			
		}
	}
	
	
	/**
	 * 
	 * 获得车辆监控子系统的菜单信息
	 * 
	 */
	public List<Map<String,Object>> getChildrenMenu(){
		
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT menuId,menuName,parentId FROM b_menu ");
		
		// Takes every non-top-level menu of the vehicle subsystem.
		sb.append(" where subSystem='vehicle' AND parentId <> '0'");
		
		sb.append(" UNION ALL");
		
		// Menu 248 is added with its own menuId in the parentId column, so after sorting it sits
		// beside the rows whose parentId is 248.
		sb.append(" SELECT menuId,menuName,menuId as parentId FROM b_menu where menuId=248");
		
		sb.append(" ORDER BY parentId");
		
		return this.queryDataBySQL(sb.toString());
		
		
	}
}
