/*
 * Reads system users from T_AC_SYSUSER together with their department rows from T_VS_DEPARTMENT,
 * matched on the glbm column. Each method builds an SQL string and hands it to a query helper
 * inherited from DataRepositoryJDBC. The paged list takes an optional name filter as a bound
 * parameter. The two lookups by yhdh each return a single row: one holds only department columns,
 * the other holds user and department columns together.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("bizuserRepository")
public class BizUserRepository extends DataRepositoryJDBC{

	public BizUserRepository() {
		// Sets the inherited table name and key column that the base repository works on for this
		// class.
		masterTable = "T_AC_SYSUSER";
		masterTablePK = "yhdh";

	}

	/**
	 * 获取全部的业务系统用户信息
	 * 
	 * @param yhmcMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> getBizuserList(Map yhmcMap, int pageIndex,int pageSize) {
		List<Object> params = new ArrayList<Object>();
		// The "where 1=1" lets the optional filter be appended as " and ..." without checking
		// whether it is the first condition; the left join keeps users whose glbm matches no
		// department, with bmmc then null.
		String sql = "select s.yhdh,s.yhmc,s.mm,s.jh,s.glbm,d.bmmc,s.zt,s.qxms,s.sq,s.lxdh1,s.lxcz,s.dzyx,s.lxdz,s.bgdz from T_AC_SYSUSER s left join T_VS_DEPARTMENT d on s.glbm = d.glbm where 1=1";
		if (yhmcMap.containsKey("yhmc")) {
			// The filter is added only when the key exists and its value is neither null nor the
			// empty string; for example yhmc "zhang" binds "%zhang%" and matches any name
			// containing it.
			if (yhmcMap.get("yhmc") != null && !yhmcMap.get("yhmc").equals("")) {
				sql += " and s.yhmc like ?";
				params.add("%" + yhmcMap.get("yhmc") + "%");
			}
		}
		return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	
	/**
     * 根据用户ID获取部门信息。
     * @param yhdh
     * @return
     */
    public  Map  findDepartByYh(String  yhdh){
        // Inner join form, so a user whose glbm has no department row yields no result at all.
        String sql = "select d.glbm,d.bmmc,d.jb,d.yzmc,d.lxdz,d.lxdh1,d.lxr,d.jyrs,d.xjrs,d.syjgdm,d.bmlx,d.sflsjg from T_AC_SYSUSER u , T_VS_DEPARTMENT d where u.glbm=d.glbm and yhdh=?";
        return this.findOneBySQL(sql, yhdh);
    }
    
    /**
     * 获取用户信息(以及部门信息)
     * @param yhdh
     * @return
     */
    public  Map findUserDepart(String  yhdh){
        // Both tables carry lxdh1 and lxdz columns, so they are aliased with u and d prefixes to
        // keep the user's and the department's values apart in the returned row.
        String sql = "select u.yhdh,u.yhmc,u.jh,u.glbm,u.zt,u.qxms,u.sq,u.lxdh1 as ulxdh1,u.lxcz,u.dzyx,u.lxdz as ulxdz,u.bgdz,d.bmmc,d.jb,d.yzmc,d.lxdz as dlxdz,d.lxdh1 as dlxdh1,d.lxr,d.jyrs,d.xjrs,d.syjgdm,d.bmlx,d.sflsjg from T_AC_SYSUSER u , T_VS_DEPARTMENT d where u.glbm=d.glbm and yhdh=?";
        return this.findOneBySQL(sql, yhdh);
    }
}
