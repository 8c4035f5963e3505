/*
 * Lists department codes from T_VS_DEPARTMENT, optionally narrowed to the departments under one
 * parent code.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("departmentRepository")
public class DepartmentRepository  extends DataRepositoryJDBC {

	public DepartmentRepository(){
		masterTable = "T_VS_DEPARTMENT";
		masterTablePK = "glbm";
	}
	
	
	/**
	 * 根据上级部门代码查找部门
	 */
	public List  findBySjbm(String sjbm){
		List<Object> params = new ArrayList<Object>();
        String sql = "select glbm from T_VS_DEPARTMENT where 1=1 ";
        //根据上级部门代码查找
        if (sjbm != null && !sjbm.equals("")) {
            sql += " and sjbm = ?";
            params.add(sjbm);
        }
        return this.queryDataBySQL(sql, params.toArray());
	}
}
