/*
 * Serves code lookups from the database through the code repository. It returns full code lists
 * for a category, a single code by its value, or one field of a code, and it can also return lists
 * cut down to the dmz and dmsm1 fields for web use. Each lookup first checks its required
 * arguments. When one is empty, it returns an empty list, empty map or empty string without
 * querying.
 */
package com.peldevia.common.service.impl;

import com.peldevia.common.repository.VehicleCodeRepos;
import com.peldevia.common.service.VehicleCodeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @类说明 代码接口实现类
 */
@Service("vehicleCodeServiceJdbc")
public class VehicleCodeServiceJdbc implements VehicleCodeService {

	@Qualifier("vehicleCodeRepos")
	@Autowired(required = true)
	private VehicleCodeRepos vehicleCodeRepos;
	
	private Logger log = LoggerFactory.getLogger(VehicleCodeServiceJdbc.class);
	
	@Override
	public List getCode(String dmlb) throws Exception{
		
		if (ExStringUtils.isEmpty(dmlb)) {
			log.debug("代码类别为空!");
			// Collections.EMPTY_LIST is a shared immutable list, so callers must not add to what
			// this returns.
			return Collections.EMPTY_LIST;
		}
		return vehicleCodeRepos.getCodeList(dmlb);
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
		
		return vehicleCodeRepos.getCodeByDmz(dmlb, dmz);
	}
	
	@Override
	public String getCodeValue(String dmlb, String dmz)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb) || ExStringUtils.isEmpty(dmz)) {
			log.debug("代码类别或代码值为空!");
			return "";
		}
		return vehicleCodeRepos.getCodeValue(dmlb, dmz);
	}
	
	/**
	 * Uses the same guard as the two-argument form. returnField itself is not checked and goes to
	 * the repository unchanged.
	 */
	@Override
	public String getCodeValue(String dmlb, String dmz, String returnField)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb) || ExStringUtils.isEmpty(dmz)) {
			log.debug("代码类别或代码值为空!");
			return "";
		}
		return vehicleCodeRepos.getCodeValue(dmlb, dmz, returnField);
	}

	@Override
	public List getCodeForWeb(String dmlb)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb)) {
			log.debug("代码类别为空!");
			return Collections.EMPTY_LIST;
		}
		
		List resultList = new ArrayList();
		
		// Each row is copied into a new two-key map, so no other columns are exposed. An empty
		// result yields an empty mutable list.
		List<Map<String, Object>> list = vehicleCodeRepos.getCodeList(dmlb);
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
	public List<Map<String,Object>> getCodeTypeList() throws Exception {
		return vehicleCodeRepos.getCodeTypeList();
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public List getCodeByDmzBatch(String dmlb, String[] dmz)  throws Exception {
		
		if (ExStringUtils.isEmpty(dmlb)) {
		    log.debug("代码类别为空!");
			return Collections.EMPTY_LIST;
		}
		
		// An empty array stops here before any query. Otherwise the whole array goes to the
		// repository in one call, and each returned row is cut down to dmz and dmsm1.
		if (dmz.length <= 0) {
			log.debug("代码值为空!");
			return Collections.EMPTY_LIST;
		}

		List resultList = new ArrayList();
		
		List<Map<String, Object>> list = vehicleCodeRepos.getCodeByDmz(dmlb, dmz);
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
}
