/*
 * Provides paged reference-data lookups for area selection: administrative-area codes from
 * T_AC_CODE and roads from T_VS_DL, both through the inherited queryDataByPage.
 */
package com.peldevia.common.repository;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@SuppressWarnings({ "unused", "static-access" })
@Repository("commonInfoRepos")
public class CommonInfoRepos extends DataRepositoryJDBC {

	/**
	 * 按行政区划代码查询相关行政区划基本信息
	 * 
	 * @param xzqh
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> findAreaByXzqh(String xzqh, int pageIndex, int pageSize) throws Exception {
		String dmz = xzqh; // 行政区划代码
		String sql = "select dmlb,dmz,dmsm1,dmsm2,dmsm3,dmsm4,dmsx,zt from T_AC_CODE where dmz like ? ";

		// A code longer than four characters matches codes sharing its first four; a shorter one
		// matches by its first two and adds the dmsm2='1' filter. For example 440103 searches
		// 4401% and 4401 searches 44%; the code itself is excluded by dmz != ?. An empty code
		// becomes the pattern "%".
		if (dmz != null && !"".equals(dmz)) {
			if (dmz.length() > 4) {
				xzqh = dmz.substring(0, 4);
			} else {
				xzqh = dmz.substring(0, 2);

				sql = sql + "and dmsm2='1' ";
			}
		}

		sql = sql + "and dmz != ? and zt=? order by dmz";
		xzqh = xzqh + "%";

		// 区域表中 可用
		String zt = "1";
		return this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { xzqh, dmz, zt });
	}

	/**
	 * 按行政区划查询道路
	 * 
	 * @param countyId
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> findWayByCounty(String countyId, int pageIndex, int pageSize) throws Exception {

		String sql = "select dldm,glbm,xzqh,dlmc from T_VS_DL t where xzqh like ? order by dldm";
		// countyId may appear anywhere in xzqh, not only as a prefix.
		countyId = "%" + countyId + "%";
		return this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { countyId });
	}

}
