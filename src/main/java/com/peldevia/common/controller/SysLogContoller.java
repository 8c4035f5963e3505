/*
 * Serves the operation-log REST endpoints: a paged log list, a per-menu click count list with
 * region data, and recording a menu visit for the current user. The two query handlers read
 * parameters through getParams, fall back to default paging values, call SysLogService and wrap
 * the rows with ExControllerUtils.buildTableData, setting resultCode 0 on success or 1 when an
 * exception is caught. addLog builds one record from the menuId parameter, the caller's address
 * and the user profile looked up by the remote user name.
 */
package com.peldevia.common.controller;

import com.peldevia.common.service.SysLogService;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.service.admin.UserService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统操作日志
 *
 */
@RestController
@RequestMapping("/api/rest/log")
public class SysLogContoller {

	Logger log = LoggerFactory.getLogger(SysLogContoller.class);

	@Autowired
	public SysLogService sysLogService;

	@Autowired
	private UserService userService;


	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/list", produces = "application/json")
	public Map<String, Object> list(HttpServletRequest request) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> map = getParams(request);
		// A missing pageIndex defaults to 1 and pageSize to 10; a non-numeric value throws
		// NumberFormatException here, outside the try, so it propagates instead of producing
		// resultCode 1.
		int pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
		int pageSize = Integer.parseInt((map.get("pageSize") == null ? 10 : map.get("pageSize")).toString());
		try {
			List list = sysLogService.listLog(map, pageIndex, pageSize);
			// buildTableData replaces resultMap, so the status keys must be put after this call;
			// "rows" is then set to the full list returned by the service.
			resultMap = ExControllerUtils.buildTableData(list, pageIndex, pageSize);
			resultMap.put("resultMsg", "ok");
			resultMap.put("resultCode", 0);
			resultMap.put("rows", list);
		} catch (Exception e) {
			e.printStackTrace();
			// If buildTableData never returned, the status keys go into the original empty map.
			resultMap.put("resultMsg", "系统操作日志数据获取失败");
			resultMap.put("resultCode", 1);
			log.error("系统操作日志数据获取失败_{}", e, e.getMessage());
		}
		return resultMap;
	}
	
	/**
	 * 按菜单统计的点击率列表，同时返回地区信息。
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/clicklist", produces = "application/json")
	public Map<String, Object> clickPerList(HttpServletRequest request) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> map = getParams(request);
		int pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
		// The default pageSize here is 1000 rather than 10, so a request without paging parameters
		// normally gets the whole menu list in one page.
		int pageSize = Integer.parseInt((map.get("pageSize") == null ? 1000 : map.get("pageSize")).toString());
		try {
			Map<String, Object> results = sysLogService.totalLogByMenu(map);
			// The service result carries the rows under "list" and region data under "city"; both
			// are copied into the response.
			List<Map<String, Object>> list = (List<Map<String, Object>>) results.get("list");
			resultMap = ExControllerUtils.buildTableData(list, pageIndex, pageSize);
			resultMap.put("resultMsg", "ok");
			resultMap.put("resultCode", 0);
			resultMap.put("rows", list);
			resultMap.put("city", results.get("city"));
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("resultMsg", "系统功能点击率列表查询失败");
			resultMap.put("resultCode", 1);

			log.error("系统功能点击率列表查询失败_{}", e, e.getMessage());
		}
		return resultMap;
	}


	private Map<String, Object> getParams(HttpServletRequest request) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		try {
			paramMap = ExControllerUtils.buildParametersMap(request);
		} catch (Exception e) {
			// Exceptions from parameter parsing are only logged and an empty map is returned, so
			// callers then use their paging defaults.
			log.error("系统日志-参数异常!" + paramMap, e);
		}
		return paramMap;
	}


	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/addLog", produces = "application/json", method = RequestMethod.GET)
	public Map addLog(HttpServletRequest request) throws IOException {
		Map<String, Object> resultMap = new HashMap<>();
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		// menuId is required: a request without it throws NullPointerException, which this method
		// does not catch.
		String menuId = paramMap.get("menuId").toString();
		Map<String, Object> logMap = new HashMap<String, Object>();
		logMap.put("menuId", menuId);
		logMap.put("ip", getRemortIP(request));
		String yhdh = request.getRemoteUser();
		// The profile is found by the authenticated remote user name, and its fields yhdh, yhmc,
		// glbm and bmmc are copied into the record.
		Map<Object, Object> userInfo = userService.findUserInfoByYhdh(yhdh);
		logMap.put("cjr", userInfo.get("yhdh")); // 用户代码
		logMap.put("cjrmc", userInfo.get("yhmc")); // 用户名称
		// 用户部门、部门名称、所在地区
		String glbm = userInfo.get("glbm").toString(); // 管理部门代码
		// The city code is the first four characters of the department code followed by "00", e.g.
		// glbm "3201050000" gives "320100"; a glbm shorter than four characters throws
		// StringIndexOutOfBoundsException.
		logMap.put("city", glbm.substring(0,4) + "00"); // 所在地区
		logMap.put("cjdw", userInfo.get("glbm")); // 管理部门代码
		logMap.put("cjdwmc", userInfo.get("bmmc")); // 部门名称
		long addResult = sysLogService.addLog(logMap);
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "ok");
		// resultCode stays 0 even when addLog returns zero or less; only resultMsg reports the
		// failure.
		if (addResult <= 0) {
			resultMap.put("resultMsg", "日志新增失败");
		}
		return resultMap;
	}
	/**
	 * Returns request.getRemoteAddr() whether or not an x-forwarded-for header is present; the
	 * header's value itself is not read.
	 */
	public String getRemortIP(HttpServletRequest request) {
		if (request.getHeader("x-forwarded-for") == null) {
			return request.getRemoteAddr();
		}
		return request.getRemoteAddr();
	}

}
