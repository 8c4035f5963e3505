/*
 * Exposes device lookups over JSON: listing by name, a device tree, searches inside a circle or
 * rectangle of longitude and latitude, a search by area and road, a single device by id, and a
 * synchronisation run. Most handlers follow one pattern: read parameters, answer resultCode 1 with
 * a message when a required one is absent, call DeviceServiceImpl with a page index and size, and
 * wrap the list via ExControllerUtils.buildTableData with resultCode 0. Page index defaults to 1
 * and page size to DeviceServiceImpl.DEVICE_LIST_PAGE_SIZE. The tree handler instead writes raw
 * JSON to the response, and the sync handler derives a time window from Redis.
 */
package com.peldevia.common.controller;

import com.alibaba.fastjson.JSON;
import com.peldevia.common.service.impl.DeviceServiceImpl;
import com.peldevia.common.utils.ExControllerUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExRedisUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rest/device")
public class DeviceContoller {

	Logger log = LoggerFactory.getLogger(DeviceContoller.class);

	@Autowired
	public DeviceServiceImpl deviceServiceImpl;

	@RequestMapping(value = "/list", produces = "application/json")
	public Map findDevicelist(HttpServletRequest request) {
		Map map = new HashMap();
		try {
			// If the parameters cannot be read, the error is only logged and map stays empty.
			// Paging then falls to its defaults, and without sbmc the request is refused with the
			// sbmc message.
			map = ExControllerUtils.buildParametersMap(request);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		// A non-numeric pageIndex or pageSize is answered with resultCode 1.
		int pageIndex;
		int pageSize;
		try {
			pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
			pageSize = Integer.parseInt((map.get("pageSize") == null ? DeviceServiceImpl.DEVICE_LIST_PAGE_SIZE : map.get("pageSize")).toString());
		} catch (NumberFormatException e) {
			return ExStringUtils.buildResultMessage(1, "设备列表数据获取失败");
		}
		String sbmc = (String) map.get("sbmc");
		boolean isTranslate = false;
		// isTranslate=1 switches to a bulk mode: pageSize is forced to 20000 whatever the request
		// says, and sbmc becomes optional. That is why the blank check below applies only when
		// isTranslate is off.
		if (map.containsKey("isTranslate") && map.get("isTranslate").equals("1")) {
			isTranslate = true;
			pageSize = 20000;
		}
		Map resultMap = new HashMap();
		if (!isTranslate && StringUtils.isBlank(sbmc)) {
			resultMap.put("resultMsg", "sbmc参数不能为空");
			resultMap.put("resultCode", 1);
			return resultMap;
		}
		try {
			List list = deviceServiceImpl.listDevice(sbmc, pageIndex, pageSize, isTranslate);
			resultMap = ExControllerUtils.buildTableData(list, pageIndex, pageSize);
			resultMap.put("resultMsg", "ok");
			resultMap.put("resultCode", 0);
			// rows is set to the service list after buildTableData has run, so the response's rows
			// always holds exactly that list.
			resultMap.put("rows", list);
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("resultMsg", "设备列表数据获取失败");
			resultMap.put("resultCode", 1);
			log.error("设备列表数据获取失败_{}", e, e.getMessage());
		}
		return resultMap;
	}

	@RequestMapping(name = "提供JSON树,数据源来可配置", value = { "/gateTree" }, produces = {
			"application/json;charset=UTF-8" }, method = { RequestMethod.POST, RequestMethod.GET })
	public void findDeviceTree(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// Writes the tree serialized by fastjson with no resultCode or resultMsg wrapper, always
		// calling getTreeData with an empty string. The handler returns void, so the body is
		// exactly this JSON text.
		out.print(JSON.toJSONString(deviceServiceImpl.getTreeData("")));
		out.flush();
		out.close();
	}

	@RequestMapping(value = "/locate/circle/list", produces = "application/json")
	public Map findDevicelistByCircle(HttpServletRequest request) {
		Map<Object, Object> map = new HashMap<>();
		Map<Object, Object> resultMap = new HashMap<>();
		try {
			map = ExControllerUtils.buildParametersMap(request);
			// Spaces are removed before parsing, so "116. 39" parses as 116.39. A missing jd, wd
			// or radius becomes -1, which the checks below read as absent, while text that does
			// not parse throws and lands in the catch.
			double x = Double
					.parseDouble((map.get("jd") == null ? -1 : map.get("jd")).toString().replace(" ", ""));
			double y = Double
					.parseDouble((map.get("wd") == null ? -1 : map.get("wd")).toString().replace(" ", ""));
			double radius = Double.parseDouble(
					(map.get("radius") == null ? -1 : map.get("radius")).toString().replace(" ", ""));
			int pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
			int pageSize = Integer.parseInt((map.get("pageSize") == null ? DeviceServiceImpl.DEVICE_LIST_PAGE_SIZE : map.get("pageSize")).toString());
			// The centre coordinates are checked before the radius, so a request missing all three
			// reports the centre message.
			if (x == -1 || y == -1) {
				log.debug("所画圆的圆心经度和纬度不能为空!");
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "所画圆的圆心经度和纬度不能为空");
				return resultMap;
			}
			if (radius == -1) {
				log.debug("所画圆的半径不能为空!");
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "所画圆的半径不能为空");
				return resultMap;
			}
			List<Object> resultList = deviceServiceImpl.findDevicelistByCircle(x, y, radius, pageIndex, pageSize);
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("查询卡口检查站定位列表（圆）成功!");
		} catch (Exception e) {
			log.error("查询卡口检查站定位列表（圆）异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "卡口检查站定位列表（圆）数据获取失败");
		}
		return resultMap;
	}

	@RequestMapping(value = "/locate/square/list", produces = "application/json")
	public Map findDevicelistBySquare(HttpServletRequest request) {
		Map<Object, Object> map = new HashMap<>();
		Map<Object, Object> resultMap = new HashMap<>();
		try {
			map = ExControllerUtils.buildParametersMap(request);
			double minX = Double.parseDouble(
					(map.get("jd1") == null ? -1 : map.get("jd1")).toString().replace(" ", ""));
			double maxX = Double.parseDouble(
					(map.get("jd2") == null ? -1 : map.get("jd2")).toString().replace(" ", ""));
			double minY = Double.parseDouble(
					(map.get("wd1") == null ? -1 : map.get("wd1")).toString().replace(" ", ""));
			double maxY = Double.parseDouble(
					(map.get("wd2") == null ? -1 : map.get("wd2")).toString().replace(" ", ""));
			// Corners may arrive in either order. For example, jd1=120 and jd2=118 are swapped to
			// minX=118 and maxX=120, and latitude is handled the same way, so the service always
			// receives min before max.
			if (minX > maxX) {
				double m = minX;
				minX = maxX;
				maxX = m;
			}
			if (minY > maxY) {
				double m = minY;
				minY = maxY;
				maxY = m;
			}
			int pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
			int pageSize = Integer.parseInt((map.get("pageSize") == null ? DeviceServiceImpl.DEVICE_LIST_PAGE_SIZE : map.get("pageSize")).toString());
			// The missing-value check runs after the swaps but tests all four bounds, so a -1
			// moved into another variable is still caught.
			if (minX == -1 || maxX == -1 || minY == -1 || maxY == -1) {
				log.debug("所画矩形的经度和纬度不能为空!");
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "所画矩形的经度和纬度不能为空");
				return resultMap;
			}
			List<Object> resultList = deviceServiceImpl.findDevicelistBySquare(minX, maxX, minY, maxY, pageIndex, pageSize);
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("查询卡口检查站定位列表（方）成功!");
		} catch (Exception e) {
			log.error("查询卡口检查站定位列表（方）异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "卡口检查站定位列表（方）数据获取失败");
		}
		return resultMap;
	}

	/**
	 * 功能描述：获取单个设备信息，参数：id
	 * 
	 * 返回情况：成功resultCode:0,失败resultCode:1
	 * 
	 * @param request HttpServletRequest
	 * @return Map(结果集)
	 */
	@RequestMapping(value = "/get", produces = "application/json")
	public Map findDevice(HttpServletRequest request) {
		Map resultMap = new HashMap();
		Map map = null;
		try {
			// Parameters come from ExRequestUtils here rather than ExControllerUtils. The found
			// record is returned as-is under rowData rather than as table data.
			Map paramMap = ExRequestUtils.buildParametersMap(request);
			String id = paramMap.get("id") == null ? "" : paramMap.get("id").toString();
			if (ExStringUtils.isBlank(id) || "".equals(id)) {
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "id不能为空!");
				return resultMap;
			}
			map = deviceServiceImpl.findDevice(id);
			resultMap.put("resultMsg", "成功");
			resultMap.put("resultCode", 0);
			resultMap.put("rowData", map);
		} catch (Exception e) {
			log.error("查找信息异常", e);
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "查找信息异常");
		}
		return resultMap;
	}

	/**
	 * 功能描述：获取一定区域内道路上的设备，参数：行政区划，道路代码（可选）
	 * 
	 * 返回情况：成功resultCode:0,失败resultCode:1
	 * 
	 * @param request HttpServletRequest
	 * @return map
	 */
	@RequestMapping(value = "/bylw/list", produces = "application/json")
	public Map findDevicelistByDl(HttpServletRequest request) {
		Map<Object, Object> map = new HashMap<>();
		Map<Object, Object> resultMap = new HashMap<>();
		try {
			map = ExControllerUtils.buildParametersMap(request);
			// dldm is optional and is passed on as null when absent; only xzqh is required.
			String dldm = map.get("dldm") == null ? null : map.get("dldm").toString();
			String xzqh = map.get("xzqh") == null ? null : map.get("xzqh").toString();
			int pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
			int pageSize = Integer.parseInt((map.get("pageSize") == null ? DeviceServiceImpl.DEVICE_LIST_PAGE_SIZE : map.get("pageSize")).toString());
			if (xzqh == null || "".equals(xzqh)) {
				log.debug("行政区划不能为空!");
				resultMap.put("resultCode", 1);
				resultMap.put("resultMsg", "行政区划不能为空");
				return resultMap;
			}
			List<Object> resultList = deviceServiceImpl.findDevicelistByDl(dldm, xzqh, pageIndex, pageSize);
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "ok");
			log.debug("根据行政区划和道路代码查询卡口检查站列表成功!");
		} catch (Exception e) {
			log.error("根据行政区划和道路代码查询卡口检查站列表异常_{}", e, e.getMessage());
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "卡口检查站列表(道路、行政区划)数据获取失败");
		}
		return resultMap;
	}

	/**
	 * 同步标准地址库的基础信息
	 * 
	 * @param request HttpServletRequest
	 * @return Map(结果集)
	 */
	@RequestMapping(value = "/sync", produces = "application/json")
	public Map syncDeviceBasic(HttpServletRequest request) {
		Map resultMap = new HashMap();
		Map paramMap = null;
		try {
			paramMap = ExRequestUtils.buildParametersMap(request);

			// The window starts at the millisecond time stored under the Redis key
			// synArchiveDevice_time, with the service's current system time given to parseLong as
			// the fallback value.
			long deviceLong = ExStringUtils.parseLong(ExRedisUtils.get("synArchiveDevice_time"),
					deviceServiceImpl.getSysdateTime().getTime());
			String beginTime = ExDateUtils.format(new Date(deviceLong), "yyyy-MM-dd HH:mm:ss");
			// getSysdateTime is called a second time for the end. When the fallback start is used,
			// the window spans only the moments between the two calls.
			String endTime = ExDateUtils.format(deviceServiceImpl.getSysdateTime(), "yyyy-MM-dd HH:mm:ss");
			Map deviceMap = deviceServiceImpl.syncDeviceBasic(beginTime, endTime);
			// The logged counts come from the gateSuccess, gateError, jczSuccess and jczError keys
			// of the service result. putAll copies that result into the response, and the status
			// fields set afterwards override any keys of the same name.
			log.debug("同步标准地址库基础信息完成!卡口同步成功:{}条,卡口失败:{}条,检查站同步成功:{}条,检查站失败:{}条",
					new Object[] { deviceMap.get("gateSuccess"), deviceMap.get("gateError"),
							deviceMap.get("jczSuccess"), deviceMap.get("jczError") });
			resultMap.putAll(deviceMap);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");
		} catch (Exception e) {
			log.error("同步标准地址库基础异常!", e);
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "同步出现错误!");
		}
		return resultMap;
	}
}
