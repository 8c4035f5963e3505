/*
 * Records and reports system operation logs. addLog turns an optional menu id into a two-level
 * menu path through the menu repository, maps the operation type code to a display name, stamps
 * the creation time and passes one flat map to the log repository. totalLogByMenu joins three
 * lists (cities, child menus, and counts per menu and city) into one row per child menu with a
 * total_<city> entry for every city. It also returns the city display names in the same city
 * order. listLog passes its arguments straight to the repository.
 */
package com.peldevia.common.service.impl;

import com.peldevia.common.repository.SysLogRepos;
import com.peldevia.common.service.SysLogService;
import com.peldevia.common.tools.StringTools;
import com.peldevia.console.repository.admin.MenuRepository;
import com.peldevia.console.service.admin.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @类说明 系统日志 接口实现类
 */
@Service("sysLogService")
public class SysLogServiceImpl implements SysLogService {

	/**
	 * Repository that stores log rows and also supplies the city list and the grouped click
	 * counts.
	 */
	@Qualifier("sysLogRepos")
	@Autowired(required = true)
	private SysLogRepos sysLogRepos;
	
	/** 菜单持久层 */
	@Autowired
	MenuRepository menuRepository;
	
	/** 用户接口服务 */
	@Autowired
	private UserService userService;
	
	private Logger log = LoggerFactory.getLogger(SysLogServiceImpl.class);
	
	@Override
	public List<Map<String, Object>> listLog(Map<String, Object> map, int pageIndex, int pageSize) throws Exception {
		return sysLogRepos.listLog(map, pageIndex, pageSize);
	}
	
	@Override
	public long addLog(Map<String, Object> params) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// All five start empty, so the insert gets empty strings rather than nulls when there is
		// no menu id or the lookup finds nothing.
		String menu1 ="";
		String menuname1="";
		String menu2="";
		String menuname2="";
		String title = "";
		
		// 如果有资源ID，再取得相关层级
		if (params.get("menuId")!=null && !"".equals(params.get("menuId"))) {
			String menuId = params.get("menuId").toString();
			Map<String,Object> menuMap = menuRepository.getMenuMap(menuId);
			if (menuMap != null && menuMap.size()>0){
				// A parentId of "0" marks a top-level menu. Otherwise the parent becomes level one
				// and the looked-up menu becomes level two: for menuId "31" under parent "12",
				// menu1 is "12", menuname1 is the parent's name, and menu2 is the menu's own id.
				String parentId = menuMap.get("parentId").toString();
				if (parentId.equals("0")){
					menu1 = menuId;
					menuname1 = menuMap.get("menuName").toString();
					title = menuMap.get("menuName").toString();
					
					// 菜单248同时记作二级菜单
					if (menu1.equals("248")){
						menu2 = menuMap.get("menuId").toString();
						menuname2 = menuMap.get("menuName").toString();
					}
				}else{
					menu1 = parentId;
					menuname1 = menuRepository.getMenuName(menu1);
					menu2 = menuMap.get("menuId").toString();
					menuname2 = menuMap.get("menuName").toString();
					title = menuMap.get("menuName").toString();
				}
			}
		}
		
		map.put("ip", params.get("ip"));
		map.put("menu1", menu1);
		map.put("menuname1", menuname1);
		map.put("menu2", menu2);
		map.put("menuname2", menuname2);
		
		// The caller's title is used only when no menu lookup supplied one; without either, the
		// title stays empty.
		if (title.equals("")){
			title = String.valueOf(StringTools.isEmpty(params.get("title")));
		}
		map.put("title", title);
		
		// 目前只有一种类型
		String sourcetype = "0";
		String sourcetypename = "电脑端";
		if (sourcetype.equals("1")){
			sourcetypename = "手机端";
		}
		map.put("sourcetype", sourcetype);
		map.put("sourcetypename", sourcetypename);
		// 操作类型
		String type = "0";
		// A missing or empty type defaults to "0". Any value outside 1 to 6 keeps the
		// click-operation name below, so "9" is stored as type "9" with that default name.
		if (params.get("type")!=null && !"".equals(params.get("type"))){
			type = params.get("type").toString();
		}
		map.put("type", type);
		// 操作类型名称
		String typename = "点击操作";
		if (type.equals("1")){
			typename = "增加";
		}else if (type.equals("2")){
			typename = "删除";
		}else if (type.equals("3")){
			typename = "修改";
		}else if (type.equals("4")){
			typename = "查询";
		}else if (type.equals("5")){
			typename = "导出";
		}else if (type.equals("6")){
			typename = "登录";
		}
		map.put("typename", typename);
		
		map.put("cznr", params.get("cznr"));
		map.put("cjr", params.get("cjr"));
		map.put("cjrmc", params.get("cjrmc"));
		map.put("city", params.get("city"));
		map.put("cjdw", params.get("cjdw"));
		map.put("cjdwmc", params.get("cjdwmc"));
		
		// 创建日志时间
		map.put("cjsj", new Date());
		
		// Stays 0 when the insert throws, or when its result is not a Long or is null, because the
		// cast and the unboxing sit inside the try.
		long i = 0L;
		try {
			i = (Long) sysLogRepos.doInsert(map);
		} catch (Exception e) {
			log.error("系统日志新增出错:{}", map.toString());
			e.printStackTrace();
		}
		
		return i;
	}
	
	@Override
	public Map<String, Object> totalLogByMenu(Map<String, Object> map) throws Exception {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> results = new HashMap<String, Object>();
		
		// 获取所有城市
		List<Map<String, Object>> cityList = sysLogRepos.getAllCityOfGd();
		// 获取所有子菜单
		List<Map<String, Object>> childrenMenuList = menuRepository.getChildrenMenu();
		// 获取按菜单和城市统计的日志数
		List<Map<String, Object>> menuList = sysLogRepos.getClickCountByMenu(map);
		
		// Builds one result row per child menu, and for each city the inner loop scans the whole
		// count list. A pair with no count row gets 0: with cities A and B and only (menu 5, A) =
		// 7 counted, menu 5's row holds total_A = 7 and total_B = 0.
		for (Map<String, Object> childrenMap : childrenMenuList) {
			
			Map<String, Object> resultMap = new HashMap<String, Object>();
			
			String menuId = childrenMap.get("menuId").toString();
			String menuName = childrenMap.get("menuName").toString();
			String parentId = childrenMap.get("parentId").toString();
			
			for (Map<String, Object> cityMap : cityList) {
				
				String city = cityMap.get("city").toString();
				boolean isSave = true;
				
				for (Map<String, Object> menuMap : menuList) {
					// String.equals matches only when the repository returns menu and city as
					// strings equal to these values; a value of any other type counts as no match.
					if(menuId.equals(menuMap.get("menu")) && city.equals(menuMap.get("city"))){
						isSave = false;
						resultMap.put("total_"+city, menuMap.get("total"));
						break;
					}
				}
				
				// 没有统计记录的城市计为0
				if(isSave){
					resultMap.put("total_"+city, 0);
				}
			} 
			
			resultMap.put("parentId", parentId);
			resultMap.put("parentName", menuRepository.getMenuName(parentId));

			resultMap.put("menuId", menuId);
			resultMap.put("menuname", menuName);
			
			list.add(resultMap);
		}
		
		// 获取所有城市的名称（只保留汉字）
		List<String> city = new ArrayList<String>();
		for (Map<String, Object> cityMap : cityList) {
			// Keeps only characters in the range U+4E00 to U+9FA5, so digits, Latin letters and
			// punctuation are dropped. Names stay in cityList order, the same order used to fill
			// the total_ entries.
			city.add(cityMap.get("citymc").toString().replaceAll("[^\u4e00-\u9fa5]", ""));
		}
		
		results.put("list", list);
		results.put("city", city);
		
		return results;
	}
	
}
