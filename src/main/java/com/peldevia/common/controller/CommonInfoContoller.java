/*
 * Serves JSON lookups of administrative areas and roads. Each handler reads request parameters
 * through ExControllerUtils.buildParametersMap, calls CommonInfoService with a code plus a page
 * index and size, and wraps the list with ExControllerUtils.buildTableData. Responses carry
 * resultCode 0 and resultMsg ok on success, or resultCode 1 with a message when input is missing
 * or an exception is caught. The configured province code is the fallback area for the plain list
 * and the root of the two-level tree.
 */
package com.peldevia.common.controller;

import com.peldevia.common.service.CommonInfoService;
import com.peldevia.common.utils.ExControllerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/data")
public class CommonInfoContoller{

	Logger log = LoggerFactory.getLogger(CommonInfoContoller.class);
	
	@Autowired
	private CommonInfoService commonInfoService;	

	/**
	 * Province code read from the province.xzqh property; the area list uses it when no dmz is
	 * given, and the tree always starts from it.
	 */
	@Value("${province.xzqh}")
	private String province_xzqh;

	@RequestMapping(value = "/xzqh/list", produces = "application/json")
	public Map findAreaByXzqh(HttpServletRequest request) {
		Map<Object,Object> map = new HashMap<>();
		Map<Object,Object> resultMap = new HashMap<>();
		int pageIndex = 1;
		int pageSize = 100;
		try {
			String xzqh = null;
			map = ExControllerUtils.buildParametersMap(request);
			// A null dmz and an empty dmz both fall back to the province code, so a request with
			// no parameters still lists the areas under the province.
			if (map.get("dmz") != null && !"".equals(map.get("dmz"))) {
				xzqh = map.get("dmz").toString();
			} else {
				xzqh = province_xzqh;
			}
			// Missing page parameters keep the defaults 1 and 100. A non-numeric value throws
			// NumberFormatException, which the catch below turns into resultCode 1.
			pageIndex = Integer.parseInt((map.get("pageIndex") == null ? pageIndex : map.get("pageIndex")).toString());
			pageSize = Integer.parseInt((map.get("pageSize") == null ? pageSize : map.get("pageSize")).toString());
			List resultList = commonInfoService.findAreaByXzqh(xzqh, pageIndex, pageSize);
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("区域列表查询成功!");
		} catch (Exception e) {
			log.error("区域列表查询异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "区域列表数据获取失败");
		}
		return resultMap;
	}

	@RequestMapping(value = "/road/list", produces = "application/json")
	public Map findWayByCounty(HttpServletRequest request) {
		Map<Object,Object> map = new HashMap<>();
		Map<Object,Object> resultMap = new HashMap<>();
		int pageIndex = 1;
		int pageSize = 200;
		try {
			map = ExControllerUtils.buildParametersMap(request);
			String countyId = map.get("dmz") == null ? null : map.get("dmz").toString();
			// The page numbers are parsed before dmz is checked. A request with no dmz but a bad
			// pageSize therefore gets the generic failure message instead of the missing-code one.
			pageIndex = Integer.parseInt((map.get("pageIndex") == null ? pageIndex : map.get("pageIndex")).toString());
			pageSize = Integer.parseInt((map.get("pageSize") == null ? pageSize : map.get("pageSize")).toString());
			if (countyId == null || "".equals(countyId)) {
				log.debug("行政区划不能为空!");
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "行政区划不能为空");
				return resultMap;
			}
			List resultList = commonInfoService.findWayByCounty(countyId, pageIndex, pageSize);
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("查询所选县区的所有道路成功!");
		} catch (Exception e) {
			log.error("查询所选县区的所有道路异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "道路列表数据获取失败");
		}
		return resultMap;
	}

	@RequestMapping(value = "/xzqh/tree/list", produces = "application/json")
	public Map findXzqhTree(HttpServletRequest request) {
		Map<Object, Object> resultMap = new HashMap<>();
		int pageIndex = 1;
		int pageSize = 1000;
		try {
			// Request parameters are ignored here: the tree always starts at the configured
			// province and fetches up to 1000 rows per level.
			String xzqh = province_xzqh;
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			List<Map<String, String>> cityList = commonInfoService.findAreaByXzqh(xzqh, pageIndex, pageSize);
			// Builds two levels with one service call for the province and then one per returned
			// city. For example, a province with 12 cities costs 13 queries. A city whose dmz is
			// null or empty gets an empty children list.
			for (Map<String, String> m : cityList) {
				Map city = new HashMap<>();
				List child = new ArrayList<>();
				if (m.get("dmz") != null && !"".equals(m.get("dmz"))) {
					child = commonInfoService.findAreaByXzqh(m.get("dmz").toString(), pageIndex, pageSize);
				}
				// Entries are copied into a fresh map, so adding children does not alter the row
				// the service returned.
				for (Map.Entry<String, String> vo : m.entrySet()) {
					city.put(vo.getKey(), vo.getValue());
				}
				city.put("children", child);
				resultList.add(city);
			}
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("行政区划树查询成功!");
		} catch (Exception e) {
			log.error("行政区划树查询异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "行政区划树数据获取失败");
		}
		return resultMap;
	}
}
