/*
 * Queries and updates device location rows in V_VS_LOCATION, configured as the master table with
 * generated key ID. Devices can be looked up by name or number, by number and type, by area and
 * road, or by geographic extent. Extent queries use a haversine distance in SQL for circles and
 * BETWEEN on JD and WD for rectangles, each in paged and unpaged forms. doUpdate builds a
 * named-parameter UPDATE from the column metadata and the old and new values. Helpers also read a
 * sequence value and the database clock.
 */
package com.peldevia.common.repository;

import com.peldevia.common.tools.ExSQLExpandUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.smartframework.common.OperationException;
import org.smartframework.common.TableColumn;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@SuppressWarnings({ "unused", "static-access" })
@Repository("deviceRepos")
public class DeviceRepos extends DataRepositoryJDBC {

	// Default sequence used by getVehicleDeviceSeq when no name is given.
	private final static String VEHICLE_DEVICE_SEQUENCES = "SEQ_LOCATION_ID";

	// masterTable, masterTablePK and isAutoKey are inherited fields; every query here takes its
	// FROM target from masterTable.
	public DeviceRepos() {
		masterTable = "V_VS_LOCATION";
		masterTablePK = "ID";
		isAutoKey = true;
	}

	public List<Map<String, Object>> listDevice(String sbmc, int pageIndex, int pageSize, boolean isTranslate) {

		// A null or literal "null" name becomes the pattern "%%", which matches every row whose
		// SBMC or SBBH is non-null.
		if (sbmc == null || sbmc.equals("null")) {
			sbmc = "";
		}
		sbmc = "%" + sbmc + "%";
		String sql = "SELECT DWMC,ID,SBBH,SBMC,SZDZ,TYPE,JD,WD FROM " + masterTable + " WHERE (SBMC LIKE ?  or SBBH LIKE ?) ";
		// isTranslate limits results to type 1 devices.
		if (isTranslate) {
			sql += " and type=1 ";
		}
		sql += " ORDER BY SBBH ASC";
		log.info("sbmc:" + sbmc);

		try {
			return this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { sbmc, sbmc });
		} catch (Exception e) {
			throw new OperationException(e);
		}
	}

	public String queryBySbmc(String sbmc) {
		// group_concat folds all matching SBBH values into one comma-separated string in a single
		// row.
		String sql = "SELECT group_concat(SBBH) as sbbh FROM " + masterTable + " WHERE SBMC LIKE ? ";
		String result = "";
		sbmc = "%" + sbmc + "%";
		try {
			Map<String, Object> map = this.findOneBySQL(sql, new Object[] { sbmc });
			// A null aggregate, as when no name matches, leaves the result as an empty string.
			if (map.size() > 0 && map.containsKey("sbbh") && map.get("sbbh") != null) {
				result = map.get("sbbh").toString();
			}
			return result;

		} catch (Exception e) {
			throw new OperationException(e);
		}

	}

	/**
	 * 查询设备信息
	 * 
	 * @param sbbh
	 * @return
	 */
	public Map findDevice(String sbbh) {
		List params = new ArrayList();
		StringBuffer sql = new StringBuffer(
				"select id,sbbh,dwmc,dldmmc dlmc,sbmc,sflj,type,jd,wd,zddj,sbzt zt from " + masterTable
						+ " where 1=1");
		// With a null or empty sbbh no condition is added, so the query runs over all rows.
		if (sbbh != null && !"".equals(sbbh)) {
			sql.append(" and sbbh = ? ");
			params.add(sbbh);
		}

		return this.findOneBySQL(sql.toString(), params.toArray());
	}

	public Map findBySbbh(String sbbh) {
		List params = new ArrayList();
		StringBuffer sql = new StringBuffer(
				"select id,sbbh,dwmc,dldmmc dlmc,sbmc,sflj,type,jd, wd, zddj,sbzt zt from " + masterTable
						+ " where 1=1");
		if (sbbh != null && !"".equals(sbbh)) {
			sql.append(" and sbbh = ? ");
			params.add(sbbh);
		}

		Map device = this.findOneBySQL(sql.toString(), params.toArray());
		// Unlike findDevice, an empty row map is returned to the caller as null.
		if (device.size() <= 0) {
			return null;
		}
		return device;

	}

	/**
	 * 按照圆形范围分页查询
	 */
	public List<Map<String, Object>> findDevicelistByCircle(double x, double y, double radius, int pageIndex, int pageSize) throws Exception {
		// XY 保存的是经纬度(距离转换时需要)
		String sql = "SELECT ID, SBBH, SBMC, TYPE, JD, WD FROM " + masterTable + " WHERE " + "JD IS NOT NULL AND WD IS NOT NULL " + "AND round(2 * asin(sqrt(power(sin((WD*(acos(-1)/180.0)-" + y + "*(acos(-1)/180.0))/2),2)" + " + cos(WD*(acos(-1)/180.0)) * cos(" + y + "*(acos(-1)/180.0)) * power(sin((JD*(acos(-1)/180.0)-" + x + "*(acos(-1)/180.0))/2),2)))*6378.137*10000)/10000*1000 <" + radius;
		// The SQL computes great-circle distance with the haversine formula. Degrees become
		// radians via acos(-1)/180, and the central angle 2·asin(sqrt(...)) is multiplied by
		// 6378.137 km and rounded to four decimals. Multiplying by 1000 gives metres to compare
		// with radius, so radius 500 keeps devices closer than 500 m. x is compared with JD and y
		// with WD; the values are written into the SQL text, so no bind values are passed.
		return this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { });
	}

	/**
	 * 按照矩形范围分页查询
	 */
	public List<Map<String, Object>> findDevicelistBySquare(double minX, double maxX, double minY, double maxY, int pageIndex, int pageSize) throws Exception {
		String sql = "SELECT ID,SBBH,SBMC,TYPE,JD,WD FROM " + masterTable + " WHERE JD IS NOT NULL AND WD IS NOT NULL " + "AND (JD BETWEEN " + minX + " AND " + maxX + ") AND " + "(WD BETWEEN " + minY + " AND " + maxY + ")";
		// Both bounds are inclusive; minX and maxX apply to JD, minY and maxY to WD.
		return this.queryDataByPage(sql, pageIndex, pageSize, new Object[] {});
	}

	/**
	 * 根据行政区域获取设备
	 * 
	 * @param dldm
	 * @param xzqh
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> findDevicelistByDl(String dldm, String xzqh, int pageIndex, int pageSize) throws Exception {
		List<Map<String, Object>> list = null;
		// xzqh is always bound; dldm becomes a second condition only when it is non-empty.
		String sql = "SELECT ID,SBBH,SBMC,TYPE,JD,WD FROM " + masterTable + " WHERE XZQHBM = ?";
		if (dldm != null && !"".equals(dldm)) {
			sql = sql + " AND DLDM = ?";
			list = this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { xzqh, dldm });
		} else {
			list = this.queryDataByPage(sql, pageIndex, pageSize, new Object[] { xzqh });
		}
		return list;
	}

	/**
	 * 功能描述: 通用更新
	 * 
	 * @param rowId
	 *            更新行Id
	 * @param dataMap
	 *            更新数据
	 * @param oldDataMap
	 *            更新旧数据
	 * @return 影响行数
	 * @throws Exception
	 */
	public int doUpdate(List rowId, Map<String, Object> dataMap, Map<String, Object> oldDataMap) throws Exception {
		List<TableColumn> tableColumns = loadTableColumns();

		String[] tableColumnNames = getTableColumnNames();

		// created is removed from the new values before buildUpdateSQL sees them.
		dataMap.remove("created");
		// Without old values no update is attempted and 0 is returned, as it also is for a blank
		// generated SQL.
		if (oldDataMap == null || oldDataMap.isEmpty())
			return 0;
		String updateSQL = ExSQLExpandUtils.buildUpdateSQL(masterTable, rowId, tableColumnNames, dataMap, oldDataMap);
		
		log.debug("SQL:" + updateSQL + ", params = " + dataMap);

		if (ExStringUtils.isBlank(updateSQL)) {
			return 0;
		}
		// Values for Date, DateTime and Timestamp columns given as a String or Long are parsed to
		// Date before binding; when parsing yields null, the original value is kept.
		for (TableColumn tableColumn : tableColumns) {
			Object value = dataMap.get(tableColumn.getColumnName());
			String columnType = tableColumn.getColumnType();
			if (value != null && ("Date".equalsIgnoreCase(columnType) || "DateTime".equalsIgnoreCase(columnType)
					|| "Timestamp".equalsIgnoreCase(columnType))) {
				Date date = null;
				if (value instanceof String) {
					date = ExDateUtils.parseDate((String) value);
				} else if (value instanceof Long) {
					date = ExDateUtils.parseDate(((Long) value).longValue());
				}
				if (date != null) {
					dataMap.put(tableColumn.getColumnName(), date);
				}
			}
		}
		NamedParameterJdbcTemplate namedJdbcTemp = new NamedParameterJdbcTemplate(super.getDataSource());
		// The case-insensitive map lets the SQL's named parameters match dataMap keys whatever
		// their letter case.
		SqlParameterSource sqlParameterSource = new MapSqlParameterSource(new CaseInsensitiveMap(dataMap));
		return namedJdbcTemp.update(updateSQL, sqlParameterSource);
	}

	/**
	 * 功能描述: 根据设备编号及类型查询指定设备信息
	 * 
	 * @param sbbh
	 *            设备编号
	 * @param type
	 *            设备类型
	 * @return
	 * @throws Exception
	 */
	public Map findDevicesBySbbhType(String sbbh, String type) throws Exception {
		// Returns an empty map, not null, when nothing matches sbbh and type; otherwise the first
		// row.
		Map resultMap = new HashMap();
		String sql = "SELECT SBBH, SBMC, TYPE, JD, WD, DWDM, DWMC, XZQHBM, XZQHMC, SZDZ, DLLX, DLLXMC, DLDM, DLDMMC, SFLJ, ZDDJ, SBZT, TP, GXSJ, RKSJ from "
				+ masterTable + " WHERE SBBH = ? AND TYPE = ?";
		List<Map> resultList = this.queryDataBySQL(sql, new Object[] { sbbh, type });
		if (resultList != null && resultList.size() > 0) {
			resultMap = resultList.get(0);
		}
		return resultMap;
	}

	/**
	 * 根据序列名称获取序列的下一个值
	 * 
	 * @param sequences
	 * @return
	 * @throws Exception
	 */
	public String getVehicleDeviceSeq(String sequences) throws Exception {
		// A blank name falls back to SEQ_LOCATION_ID, and the name is written into the SQL as
		// name.nextval.
		if (StringUtils.isBlank(sequences)) {
			sequences = VEHICLE_DEVICE_SEQUENCES;
		}
		String sql = "select " + sequences + ".nextval as seq from dual";
		String seq = null;
		Map resultMap = this.findOneBySQL(sql, null);
		// seq stays null only when findOneBySQL returns null.
		if (resultMap != null) {
			seq = String.valueOf(resultMap.get("seq"));
		}
		return seq;
	}

	// 按照圆形范围查询
	public List<Map<String, Object>> findDeviceByCircle(double x, double y, double radius) throws Exception {
		// XY 保存的是经纬度(距离转换时需要)
		String sql = "SELECT ID, SBBH, SBMC, TYPE, JD, WD FROM " + masterTable + " WHERE " + "JD IS NOT NULL AND WD IS NOT NULL " + "AND round(2 * asin(sqrt(power(sin((WD*(acos(-1)/180.0)-" + y + "*(acos(-1)/180.0))/2),2)" + " + cos(WD*(acos(-1)/180.0)) * cos(" + y + "*(acos(-1)/180.0)) * power(sin((JD*(acos(-1)/180.0)-" + x + "*(acos(-1)/180.0))/2),2)))*6378.137*10000)/10000*1000 <" + radius;
		// Same haversine filter as findDevicelistByCircle, without paging; an empty result is
		// returned as null rather than as an empty list.
		List<Map<String, Object>> list = this.queryDataBySQL(sql, new Object[] {});
		if (list.size() <= 0) {
			return null;
		}
		return list;
	}

	// 按照矩形范围查询
	public List<Map<String, Object>> findDeviceBySquare(double minX, double maxX, double minY, double maxY) throws Exception {
		// Unlike findDevicelistBySquare, JD and WD go through TO_NUMBER before comparison; empty
		// results become null.
		String sql = "SELECT ID,SBBH,SBMC,TYPE,JD,WD FROM " + masterTable + " WHERE JD IS NOT NULL AND WD IS NOT NULL " + "AND (TO_NUMBER(JD) BETWEEN " + minX + " AND " + maxX + ") AND " + "(TO_NUMBER(WD) BETWEEN " + minY + " AND " + maxY + ")";
		List<Map<String, Object>> list = this.queryDataBySQL(sql, new Object[] {});
		if (list.size() <= 0) {
			return null;
		}
		return list;
	}

	/*
	 * 获取数据库的当前时间
	 */
	public Date getSysdateTime() throws Exception {
		Date date = null;
		// Reads the database server's clock in a single-row query rather than the application's
		// clock.
		String sql = "SELECT NOW() as SYSDATE FROM DUAL";
		Map resultMap = this.findOneBySQL(sql, new Object[] {});
		if (resultMap != null) {
			date = (Date) resultMap.get("SYSDATE");
		}
		return date;
	}

}
