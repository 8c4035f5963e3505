/*
 * Exposes the vehicle data dictionary over REST: all entries of a code category, selected codes of
 * a category, or a single code. Both list routes delegate to findCodeMap, which calls
 * getCodeForWeb or getCodeByDmzBatch depending on whether code values were given and then pages
 * the rows with buildTableData; the single-entry route calls getCodeByDmz directly. Each handler
 * reports resultCode 0 with "OK", or 1 when it catches an exception.
 */
package com.peldevia.common.controller;

import com.peldevia.common.service.VehicleCodeService;
import com.peldevia.common.utils.ExControllerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description: 基础数据字典中心
 */
@RestController
@RequestMapping("/api/data/code")
public class VehicleDicsController {
	
	/**
	 * The qualifier selects the JDBC-backed service bean; with required set, the context fails to
	 * start if no matching bean exists.
	 */
	@Qualifier("vehicleCodeServiceJdbc")
	@Autowired(required = true)
	private VehicleCodeService vehicleCodeService;

	private Logger log=LoggerFactory.getLogger(VehicleDicsController.class);


    /**
     * 方法名称: findCodeList
     * 方法描述: 字典数据列表
     */
    @ResponseBody
    @RequestMapping(value = "/list/{dmlb}",method = RequestMethod.GET, produces = "application/json")
    public Map findCodeList(@PathVariable String dmlb, HttpServletRequest request) {
    	// An empty dmz makes findCodeMap return every code of the category.
    	return findCodeMap(request,dmlb,"");
    }

    /**
     * 方法名称: findCodeList
     * 方法描述: 字典数据列表，dmz为逗号分隔的代码值
     */
    @ResponseBody
    @RequestMapping(value = "/list/{dmlb}/{dmz}",method = RequestMethod.GET, produces = "application/json")
    public Map findCodeList(@PathVariable String dmlb, @PathVariable String dmz, HttpServletRequest request) {
    	return findCodeMap(request,dmlb,dmz);
    }
    
    /**
     * 方法名称: findCodeGet
     * 方法描述: 字典单条数据获取
     * 返回码:   0表示成功
     */
    @ResponseBody
    @RequestMapping(value = "/get/{dmlb}/{dmz}", method = RequestMethod.GET, produces = "application/json")
	public Map findCodeGet(@PathVariable String dmlb, @PathVariable String dmz, HttpServletRequest request) {
        Map<String,Object> resultMap = new HashMap<>();
        Map<String,Object> map = new HashMap<>();
		try {
			// When this call throws, rowData is never set, so the response holds only the status
			// keys.
			map = vehicleCodeService.getCodeByDmz(dmlb, dmz);
			resultMap.put("rowData", map);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");
		} catch (Exception e) {
			log.error("翻译数据字典异常", e);
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "查询数据字典列表异常");
		}
        return resultMap;
    }
    
    /**
     * Paging defaults to page 1 of 100 rows; all parsing and lookups run inside the try, so a bad
     * pageIndex or a service failure both end as resultCode 1 rather than an exception.
     */
    public Map findCodeMap(HttpServletRequest request,String dmlb,String dmz) {
        Map<Object, Object> map = new HashMap<>();
        int pageIndex = 1;
        int pageSize = 100; 
        Map<Object, Object> resultMap = new HashMap<Object, Object>();
		List<Object> resultList = new ArrayList<Object>();
		try {
			map = ExControllerUtils.buildParametersMap(request);
			pageIndex = Integer.parseInt((map.get("pageIndex") == null ? 1 : map.get("pageIndex")).toString());
			pageSize = Integer.parseInt((map.get("pageSize") == null ? 100 : map.get("pageSize")).toString());
			// isBlank treats null, empty and whitespace-only dmz alike as no code filter.
			if(StringUtils.isBlank(dmz)) {
				resultList = vehicleCodeService.getCodeForWeb(dmlb);
			}else {
				// Splits the comma-separated path value, e.g. "A,B" becomes ["A","B"], for one
				// batch lookup.
				String dmzValues[] = ExStringUtils.split(dmz, ",");
				resultList = vehicleCodeService.getCodeByDmzBatch(dmlb, dmzValues);
			}
			// buildTableData supplies the response map, so the status keys are added afterwards;
			// if an earlier step failed, they go into the initial empty map.
			resultMap = ExControllerUtils.buildTableData(resultList, pageIndex, pageSize);
			resultMap.put("resultCode", 0);
			resultMap.put("resultMsg", "OK");
		} catch (Exception e) {
			log.error("查询数据字典列表异常", e);
			resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "查询数据字典列表异常");
		}
        return resultMap;
    }



}
