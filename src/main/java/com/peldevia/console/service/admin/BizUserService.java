/*
 * Passes calls through to BizUserRepository and wraps the two department lookups in a result map.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.console.repository.admin.BizUserRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("bizuserService")
public class BizUserService implements BizService {
	@Autowired
	BizUserRepository bizUserRepository;
	
	public DataRepository getDataRepository() {
		return bizUserRepository;
	}
	@Override
	public void setLoginUserId(String loginUserId) {
		// The login id is held by the repository, not by this service.
		bizUserRepository.setLoginUserId(loginUserId);
	}
	
	public List<Map<String, Object>> bizuserList(Map map, int pageIndex, int pageSize){
		return bizUserRepository.getBizuserList(map, pageIndex, pageSize);
	}
	
	/**
	 * Always reports resultCode 0 and "OK", with the repository's result under rowData, whatever
	 * that result is. findUserDepart builds the same envelope.
	 */
	public Map findDepartByYh(String yhdh){
		Map<String,Object> resultMap=new HashMap<String,Object>( );
		Map result = bizUserRepository.findDepartByYh(yhdh);
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		resultMap.put("rowData", result);
		return resultMap;
	}
	
	public Map findUserDepart(String yhdh){
		Map<String,Object> resultMap=new HashMap<String,Object>( );
		Map result = bizUserRepository.findUserDepart(yhdh);
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		resultMap.put("rowData", result);
		return resultMap;
	}

}
