/*
 * Two paged lookups served through the common-info repository: area rows fetched by xzqh have
 * their dmsm1 text cleaned before being returned, while way rows for a county pass through
 * unchanged.
 */
package com.peldevia.common.service.impl;

import com.peldevia.common.repository.CommonInfoRepos;
import com.peldevia.common.service.CommonInfoService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公共信息查询接口实现
 */
@Service("commonInfoService")
public class CommonInfoServiceImpl implements CommonInfoService {

	Logger log = LoggerFactory.getLogger(CommonInfoServiceImpl.class);
	
	@Autowired
	private CommonInfoRepos commonInfoRepos;

	@Override
	public List findAreaByXzqh(String xzqh, int pageIndex, int pageSize) throws Exception {
		List<Map<String, Object>> list = commonInfoRepos.findAreaByXzqh(xzqh, pageIndex, pageSize);
		for(Map<String, Object> map:list){
			// A null or empty dmsm1 is left alone; otherwise the value is rewritten inside the
			// repository's own map, so the caller gets back the same list objects with the cleaned
			// text.
			if(map.get("dmsm1")!=null&&!"".equals(map.get("dmsm1"))){
				// 只保留汉字
				map.put("dmsm1", map.get("dmsm1").toString().replaceAll("[^\u4e00-\u9fa5]",""));
			}
		}
		return list;
		
	}
	
	@Override
	public List findWayByCounty(String countyId, int pageIndex, int pageSize) throws Exception {
		return commonInfoRepos.findWayByCounty(countyId, pageIndex, pageSize);
		
	}
}
