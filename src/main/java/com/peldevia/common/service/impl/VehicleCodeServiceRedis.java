/*
 * Serves the same code lookups from Redis instead of the database. A category's list is read from
 * the key "t_ac_code:" plus dmlb, and a single code from that key plus ":" plus dmz. For dmlb "A"
 * and dmz "1", that key is "t_ac_code:A:1". Empty arguments return empty values without reading
 * Redis.
 */
package com.peldevia.common.service.impl;

import com.peldevia.common.service.VehicleCodeService;
import com.peldevia.common.tools.RedisTools;
import com.peldevia.common.tools.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.stereotype.Service;

/**
 * @类说明 代码接口实现类
 */
@Service("vehicleCodeServiceRedis")
public class VehicleCodeServiceRedis implements VehicleCodeService {

	private Logger log = LoggerFactory.getLogger(VehicleCodeServiceRedis.class);
	
	@Override
	public List getCode(String dmlb) throws Exception{
		
		if (ExStringUtils.isEmpty(dmlb)) {
			log.debug("代码类别为空!");
			return Collections.EMPTY_LIST;
		}
		
		return RedisTools.getList("t_ac_code:"+dmlb);
		
	}
	
	@Override
	public String getCodeValue(String dmlb, String dmz)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb) || ExStringUtils.isEmpty(dmz)) {
			log.debug("代码类别或代码值为空!");
			return "";
		}
		
		Map<String, Object> code = RedisTools.getMap("t_ac_code:"+dmlb+":"+dmz);
		// A missing key gives an empty string. Otherwise the dmsm1 field is passed with dmz to
		// StringTools.isEmpty, and its result is returned as text.
		if (code == null)
			return "";
		else
			return StringTools.isEmpty(code.get("dmsm1"), dmz).toString();

	}
	
	@Override
	public String getCodeValue(String dmlb, String dmz, String returnField)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb) || ExStringUtils.isEmpty(dmz)) {
			log.debug("代码类别或代码值为空!");
			return "";
		}
		
		Map<String, Object> code = RedisTools.getMap("t_ac_code:"+dmlb+":"+dmz);
		if (code == null)
			return "";
		else
			return StringTools.isEmpty(code.get(returnField), dmz).toString();
	}

	@Override
	public List getCodeForWeb(String dmlb)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb)) {
			log.debug("代码类别为空!");
			return Collections.EMPTY_LIST;
		}
		
		List resultList = new ArrayList();
		
		// Entries are cut down to dmz and dmsm1, the same shape the database version returns.
		List<Map<String, Object>> list = RedisTools.getList("t_ac_code:"+dmlb);
		
		if (list.size() > 0){
			for (Map<String, Object> map : list) {
				Map<String, Object> code = new HashMap<String, Object>();
				code.put("dmz", map.get("dmz"));
				code.put("dmsm1", map.get("dmsm1"));
				resultList.add(code);
			}
		}
		
		return resultList;
	}
	
	@Override
	public Map<String, Object> getCodeByDmz(String dmlb, String dmz) throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb)) {
			log.debug("代码类别为空!");
			return Collections.EMPTY_MAP;
		}
		
		if (ExStringUtils.isEmpty(dmz)) {
			log.debug("代码值为空!");
			return Collections.EMPTY_MAP;
		}
		
		return RedisTools.getMap("t_ac_code:"+dmlb+":"+dmz);
	}
	
	@Override
	public List<Map<String,Object>> getCodeTypeList() throws Exception {
		// Returns null rather than an empty list, so callers must check for null; the batch lookup
		// below does the same.
		return null;
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public List getCodeByDmzBatch(String dmlb, String[] dmz)  throws Exception {
		return null;
	}
}
