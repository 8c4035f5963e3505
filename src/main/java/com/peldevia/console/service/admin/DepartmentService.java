/*
 * Adds child departments under a parent and generates their structured glbm codes. doAddDepartment
 * checks the input and reads the parent's level jb. It then asks getGlbm for one code per new name
 * and inserts one row per name with that code, the parent code, level jb + 1 and the current time.
 * getGlbm reads the parent's existing children so the new codes are numbered after them. Outcomes
 * are maps with resultCode 0 on success, or 1 with a message on failure.
 */
package com.peldevia.console.service.admin;

import com.alibaba.fastjson.JSONArray;
import com.peldevia.common.template.BizService;
import com.peldevia.common.tools.StringTools;
import com.peldevia.console.repository.admin.DepartmentRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.smartframework.common.DataRepository;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("departmentService")
public class DepartmentService implements BizService {
	@Autowired
	DepartmentRepository departmentRepository;

	public DataRepository getDataRepository() {
		return departmentRepository;
	}
	
	@Override
	public void setLoginUserId(String loginUserId) {
		departmentRepository.setLoginUserId(loginUserId);
	}
	
	/**
	 * Expects sjbm, the parent's code, and ajaxDept, a JSONArray of the new names as strings.
	 */
	public Map doAddDepartment(Map  map){
		Map<String,Object> resultMap=new HashMap<String,Object>( ); 
		Map mapInsert = new HashMap( );
		String pjb = null;
		String psjbm =  String.valueOf(StringTools.isEmpty(map.get("sjbm")));
		JSONArray deptNames = (JSONArray) map.get("ajaxDept");
		
		if(ExStringUtils.isBlank(psjbm)){
			resultMap.put("resultCode", 1);
	    	resultMap.put("resultMsg", "上级部门编号不能为空");
	    	return resultMap;
		}
		if(deptNames.isEmpty()){
			resultMap.put("resultCode", 1);
	    	resultMap.put("resultMsg", "部门名称不能为空");
	    	return resultMap;
		}
		Map queryParams = new HashedMap();
		queryParams.put("glbm", psjbm);
		// The parent is looked up by a glbm equal to the given parent code.
		Map parentDept = departmentRepository.findOne(queryParams);
		
		if(parentDept.size()>0){
			pjb = (String) parentDept.get("jb");
			int total = deptNames.size();
			// jb is stored as a string: a parent at "2" gives children at level 3.
			int parentJb = Integer.valueOf(pjb);
			int jb = parentJb + 1;
			mapInsert.put("sjbm", psjbm);
			mapInsert.put("jb", jb);
			int i=0;
			// Codes are generated once for the whole batch, before any insert, and the i-th name
			// takes the i-th code. mapInsert is reused, so each insert overwrites bmmc, glbm and
			// gxsj.
			String glbm = getGlbm(psjbm,total);  //调用自动生成部门结构编码
			for (Object data : deptNames) {
				String bmmc = (String)data;
				mapInsert.put("bmmc", bmmc);
				
				// "0" means the parent already sits at the deepest level, or its children's level is
				// full. This is caught on the first pass, so nothing gets inserted.
				if("0".equals(glbm)){
					resultMap.put("resultCode", 1);
			    	resultMap.put("resultMsg", "上级部门的部门编号不规范或已为最底层部门，不可添加");
			    	return resultMap;
				}
				String[] glbmArray = glbm.split(",");
				mapInsert.put("glbm", glbmArray[i]);
				
				mapInsert.put("gxsj", new Date() );
				// Each name is inserted on its own, and resultCode 0 is set again after every
				// insert.
				departmentRepository.doInsert(mapInsert);
				resultMap.put("resultCode", 0);
				resultMap.put("resultMsg", "OK");
				i++;
			}
		}else{
			resultMap.put("resultCode", 1);
	    	resultMap.put("resultMsg", "该上级部门不存在");
		}
		return resultMap;
	}
	/**
	 * sjbm must be at least 12 characters, or substring throws. It is a 4-character prefix
	 * followed by four 2-digit levels at positions 4, 6, 8 and 10. The deepest non-"00" level of
	 * sjbm fixes the level its children fill, and the result is total comma-joined codes. A level
	 * holds 01 to 99, so a batch that would pass 99 gives "0", as at the deepest level.
	 */
	public String getGlbm(String sjbm,int total){
		List<Integer> nums = new ArrayList<Integer>( );
		String segment = null;
		String glbm = null;
		String temp = null;
		String formatNum = null;
		String code4 = sjbm.substring(4, 6);
		String code6 = sjbm.substring(6, 8);
		String code8 = sjbm.substring(8, 10);
		String code10 = sjbm.substring(10, 12);
		// With no children the new codes count from 01. Otherwise they continue after the highest
		// number found at the child level, so gaps are not refilled.
		List<Map> list = departmentRepository.findBySjbm(sjbm);		
		if(list.size()==0){
			// Example with no children: in sjbm "PPPP01020000" the deepest non-"00" level is code6
			// "02". Its children therefore fill positions 8 and 9, and total 2 gives
			// "PPPP01020100,PPPP01020200".
			if(!"00".equals(code10)){
				glbm = "0";
			}else if(!"00".equals(code8)){ 
				int seq = 1;
				for(int t = 0; t < total; t++){
					formatNum = String.format("%02d", seq);
					temp = sjbm.substring(0, 10) + formatNum;
					if(t==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
					
					seq ++;
				}
				
			}else if(!"00".equals(code6)){  
				int seq = 1;
				for(int t = 0; t < total; t++){
					formatNum = String.format("%02d", seq);
					temp = sjbm.substring(0, 8) + formatNum + "00";
					if(t==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
					seq ++;
				}
			}else if(!"00".equals(code4)){ 
				int seq = 1;
				for(int t = 0; t < total; t++){
					formatNum = String.format("%02d", seq);
					temp = sjbm.substring(0, 6) + formatNum + "0000";
					if(t==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
					seq ++;
				}
				
			}else{ 
				int seq = 1;
				for(int t = 0; t < total; t++){
					formatNum = String.format("%02d", seq);
					temp = sjbm.substring(0, 4) + formatNum + "000000";
					if(t==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
					seq ++;
				}
			}
		}else{
			if(!"00".equals(code10)){
				glbm = "0";  
			}else if(!"00".equals(code8)){ 
				for(int i=0;i < list.size();i++){
					String bmnum = (String) list.get(i).get("glbm");
					// Reads the child-level digits from each child's glbm. Every child code must
					// be at least 12 characters with digits there, or substring or valueOf throws.
					segment = bmnum.substring(10, 12);
					int ss = Integer.valueOf(segment);
					nums.add(ss);
				}
				
				// Example: children numbered 01, 02 and 05 with total 2 give 06 and 07.
				int  max = Collections.max(nums);
				int dd = max;
				for(int j = 0; j < total; j++){
					dd ++;
					formatNum = String.format("%02d", dd);
					temp = sjbm.substring(0, 10) + formatNum;
					if(j==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
				}
			}else if(!"00".equals(code6)){
				for(int i=0;i < list.size();i++){
					String bmnum = (String) list.get(i).get("glbm");
					segment = bmnum.substring(8, 10);
					int ss = Integer.valueOf(segment);
					nums.add(ss);
				}
				
				int  max = Collections.max(nums);
				int dd = max;
				for(int j = 0; j < total; j++){
					dd ++;
					formatNum = String.format("%02d", dd);
					temp = sjbm.substring(0, 8) + formatNum + "00";
					if(j==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
				}
				
			}else if(!"00".equals(code4)){  
				for(int i=0;i < list.size();i++){
					String bmnum = (String) list.get(i).get("glbm");
					segment = bmnum.substring(6, 8);
					int ss = Integer.valueOf(segment);
					nums.add(ss);
				}
				
				int  max = Collections.max(nums);
				int dd = max;
				for(int j = 0; j < total; j++){
					dd ++;
					formatNum = String.format("%02d", dd);
					temp = sjbm.substring(0, 6) + formatNum + "0000";
					if(j==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
				}
			}else{ 
				for(int i=0;i < list.size();i++){
					String bmnum = (String) list.get(i).get("glbm");
					segment = bmnum.substring(4, 6);
					int ss = Integer.valueOf(segment);
					nums.add(ss);
				}
				int  max = Collections.max(nums);
				int dd = max;
				for(int j = 0; j < total; j++){
					dd ++;
					formatNum = String.format("%02d", dd);
					temp = sjbm.substring(0, 4) + formatNum + "000000";
					if(j==0){
						glbm = temp;
					}else{
						glbm += "," + temp;
					}
				}
			}
		}
		// The last code has the highest number: past 99 it takes three digits and 13 characters.
		if(!"0".equals(glbm) && glbm.split(",")[total - 1].length() > 12){
			glbm = "0";
		}
		// The result is total codes joined by commas, or "0". Callers pass a total of at least 1,
		// as doAddDepartment does by rejecting an empty name list.
		return glbm;
	}
}
