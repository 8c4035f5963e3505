/*
 * Reads audit log rows from t_sys_log. getQuerySql turns optional filter values into an SQL
 * fragment plus a matching ordered list of bind values. listLog appends that fragment for a paged
 * listing, newest first; getClickCountByMenu appends it to count rows per second-level menu and
 * city. getAllCityOfGd supplies a city list from the code table.
 */
package com.peldevia.common.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.smartframework.common.OperationException;
import org.springframework.stereotype.Repository;

@Repository("sysLogRepos")
public class SysLogRepos extends DataRepositoryJDBC {
	public SysLogRepos() {
		masterTable = "t_sys_log";
		masterTablePK = "id";
		isAutoKey = true;
	}

	public List<Map<String, Object>> listLog(Map<String, Object> map, int pageIndex, int pageSize) {
		Map<String, Object> paramMap = getQuerySql(map);
		// The fragment and params come from the same getQuerySql call and must stay in step: each
		// ? in the fragment has one entry at the same position.
		List<String> params = (List<String>) paramMap.get("params");
		String querySql = paramMap.get("sql").toString();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		StringBuffer sb = new StringBuffer();
		sb.append(
				"SELECT id,ip,menu1,menuname1,menu2,menuname2,title,sourcetype,sourcetypename,type,typename,cznr,cjr,cjrmc,city,cjdw,cjdwmc,cjsj FROM "
						+ masterTable);
		sb.append(" where 1=1 ");
		sb.append(querySql);
		sb.append(" order by cjsj desc ");
		try {
			list = this.queryDataByPage(sb.toString(), pageIndex, pageSize, params.toArray());

		} catch (Exception e) {
			throw new OperationException(e);
		}
		return list;
	}

	public Map<String, Object> getQuerySql(Map<String, Object> map) {

		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		List<String> params = new ArrayList<String>();

		// Both kssj and jssj must be present for either bound to apply. A day value X gives "X
		// 00:00:00" as the start and a day value Y gives "Y 23:59:59" as the end, so both whole
		// days are included.
		if (map.containsKey("kssj") && map.get("kssj") != null && !"".equals(map.get("kssj"))
				&& map.containsKey("jssj") && map.get("jssj") != null && !"".equals(map.get("jssj"))) {
			sb.append(" and cjsj >= ? ");
			params.add(map.get("kssj").toString() + " 00:00:00");
			sb.append(" and cjsj <= ? ");
			params.add(map.get("jssj").toString() + " 23:59:59");

		}
		// title, cjrmc and cznr match as substrings, while type must match exactly; an empty or
		// missing value adds no condition.
		if (map.containsKey("title") && map.get("title") != null && !"".equals(map.get("title"))) {
			sb.append(" and title like ? ");
			params.add("%" + map.get("title").toString() + "%");

		}
		if (map.containsKey("type") && map.get("type") != null && !"".equals(map.get("type"))) {
			sb.append(" and type = ? ");
			params.add(map.get("type").toString());

		}
		if (map.containsKey("cjrmc") && map.get("cjrmc") != null && !"".equals(map.get("cjrmc"))) {
			sb.append(" and cjrmc like ? ");
			params.add("%" + map.get("cjrmc").toString() + "%");

		}
		if (map.containsKey("cznr") && map.get("cznr") != null && !"".equals(map.get("cznr"))) {
			sb.append(" and cznr like ? ");
			params.add("%" + map.get("cznr").toString() + "%");

		}

		log.debug("params:{}", params.toString());
		// sql is stored as the StringBuffer itself; callers turn it into text with toString.
		resultMap.put("sql", sb);
		resultMap.put("params", params);

		return resultMap;

	}

	/**
	 * Aliases dmz and dmsm1 to city and citymc, the same city key used in getClickCountByMenu's
	 * grouping, using a fixed query with no bind values.
	 */
	public List<Map<String, Object>> getAllCityOfGd() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		StringBuffer sb = new StringBuffer();
		sb.append(
				"SELECT dmz as city,dmsm1 as citymc FROM t_ac_code  WHERE dmlb='000033' AND dmsm2='1' and dmz like '44%' ORDER BY dmz ");

		list = this.queryDataBySQL(sb.toString(), new Object[] {});

		return list;

	}

	public List<Map<String, Object>> getClickCountByMenu(Map<String, Object> map) {
		Map<String, Object> paramMap = getQuerySql(map);
		List<String> params = (List<String>) paramMap.get("params");
		String querySql = paramMap.get("sql").toString();
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT menu2 as menu,menuname2 as menuname,city,count(*) as total FROM " + masterTable);
		sb.append(" where 1=1 ");
		sb.append(querySql);
		// Rows with an empty menu2 are left out, and grouping by menu2, menuname2 and city yields
		// one total per menu per city.
		sb.append(" and menu2<>''");
		sb.append(" GROUP BY menu2,menuname2,city");
		return this.queryDataBySQL(sb.toString(), params.toArray());

	};

}
