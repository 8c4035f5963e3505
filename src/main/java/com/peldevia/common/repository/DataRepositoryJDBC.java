package com.peldevia.common.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.OperationException;
import org.smartframework.common.TableColumn;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * 所有数据仓库的基类：masterTable 为主表，masterTablePK 为主键列。
 * Rows come back as case-insensitive maps. Inserts and updates write only the map keys that are
 * columns of the master table, and fill created/createdBy or updated/updatedBy where it has them.
 */
public class DataRepositoryJDBC extends JdbcDaoSupport implements DataRepository {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	protected String masterTable;

	protected String masterTablePK;

	/** The database makes the key, so an insert never writes masterTablePK. */
	protected boolean isAutoKey;

	protected int clientId;

	protected String loginUserId;

	private final Map columnValueListMap = new HashMap();

	private List<TableColumn> tableColumns;

	public DataRepositoryJDBC() {
	}

	public DataRepositoryJDBC(int clientId, String loginUserId) {
		this.clientId = clientId;
		this.loginUserId = loginUserId;
	}

	@Autowired
	public void initDataSource(DataSource dataSource) {
		setDataSource(dataSource);
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	/** Column name to value list name, handed to the table data of a list answer. */
	public Map getColumnValueListMap() {
		return columnValueListMap;
	}

	public List queryDataBySQL(String sql, Object... params) {
		try {
			return getJdbcTemplate().queryForList(sql, params == null ? new Object[0] : params);
		} catch (DataAccessException e) {
			throw new OperationException(e);
		}
	}

	/** The first row, or an empty map when there is none. */
	public Map findOneBySQL(String sql, Object... params) {
		List list = queryDataBySQL(sql, params);
		return list.isEmpty() ? new LinkedCaseInsensitiveMap<Object>() : (Map) list.get(0);
	}

	/** Page pageIndex (from 1) of pageSize rows, carrying the query's total row count. */
	public ExArrayList queryDataByPage(String sql, int pageIndex, int pageSize, Object... params) {
		Object[] args = params == null ? new Object[0] : params;
		ExArrayList page = new ExArrayList();
		Map count = findOneBySQL("select count(*) as total from (" + sql + ") t_page", args);
		page.setTotal(((Number) count.get("total")).longValue());
		List<Object> pageArgs = new ArrayList<Object>();
		for (Object arg : args) {
			pageArgs.add(arg);
		}
		pageArgs.add(Math.max(pageIndex - 1, 0) * pageSize);
		pageArgs.add(pageSize);
		page.addAll(queryDataBySQL(sql + " limit ?,?", pageArgs.toArray()));
		return page;
	}

	/** The first row of the master table equal to every entry of the map; an empty map when none. */
	public Map findOne(Map paramMap) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select * from " + masterTable + " where 1=1");
		for (Object key : paramMap.keySet()) {
			sql.append(" and ").append(key).append(" = ?");
			params.add(paramMap.get(key));
		}
		return findOneBySQL(sql.toString(), params.toArray());
	}

	@Override
	public ExArrayList findByPage(Map paramMap, int pageIndex, int pageSize) {
		Map<String, Object> columnValues = columnValues(paramMap);
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select * from " + masterTable + " where 1=1");
		for (Map.Entry<String, Object> entry : columnValues.entrySet()) {
			sql.append(" and ").append(entry.getKey()).append(" = ?");
			params.add(entry.getValue());
		}
		sql.append(" order by ").append(masterTablePK);
		return queryDataByPage(sql.toString(), pageIndex, pageSize, params.toArray());
	}

	@Override
	public Map findById(Object id) {
		return findOneBySQL("select * from " + masterTable + " where " + masterTablePK + " = ?", id);
	}

	/** Inserts a row; answers the key the database made as a Long, else the map's key value. */
	@Override
	public Object doInsert(Map dataMap) {
		Map<String, Object> columnValues = columnValues(dataMap);
		if (isAutoKey) {
			columnValues.remove(masterTablePK);
		}
		fillAudit(columnValues, "created", "createdBy");
		List<String> columns = new ArrayList<String>(columnValues.keySet());
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "insert into " + masterTable + " (" + String.join(",", columns) + ") values (" + marks + ")";
		log.debug("SQL:{}, params = {}", sql, columnValues);
		KeyHolder keyHolder = new GeneratedKeyHolder();
		try {
			getJdbcTemplate().update(connection -> {
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				int index = 1;
				for (String column : columns) {
					statement.setObject(index++, columnValues.get(column));
				}
				return statement;
			}, keyHolder);
		} catch (DataAccessException e) {
			throw new OperationException(e);
		}
		List<Map<String, Object>> keys = keyHolder.getKeyList();
		if (!keys.isEmpty() && !keys.get(0).isEmpty()) {
			Object key = keys.get(0).values().iterator().next();
			if (key instanceof Number) {
				return ((Number) key).longValue();
			}
		}
		return columnValues.get(masterTablePK);
	}

	/** Updates the row whose key is id with the map's column values, the key itself left as it is. */
	@Override
	public int doUpdate(Object id, Map dataMap) {
		Map<String, Object> columnValues = columnValues(dataMap);
		columnValues.remove(masterTablePK);
		if (columnValues.isEmpty()) {
			return 0;
		}
		fillAudit(columnValues, "updated", "updatedBy");
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("update " + masterTable + " set ");
		for (Map.Entry<String, Object> entry : columnValues.entrySet()) {
			sql.append(params.isEmpty() ? "" : ",").append(entry.getKey()).append(" = ?");
			params.add(entry.getValue());
		}
		sql.append(" where ").append(masterTablePK).append(" = ?");
		params.add(id);
		return update(sql.toString(), params.toArray());
	}

	@Override
	public int doDelete(Object id) {
		return update("delete from " + masterTable + " where " + masterTablePK + " = ?", id);
	}

	private int update(String sql, Object... params) {
		log.debug("SQL:{}", sql);
		try {
			return getJdbcTemplate().update(sql, params);
		} catch (DataAccessException e) {
			throw new OperationException(e);
		}
	}

	/** The master table's columns, read once from its metadata. */
	public List<TableColumn> loadTableColumns() {
		if (tableColumns == null) {
			tableColumns = getJdbcTemplate().query("select * from " + masterTable + " where 1=0", resultSet -> {
				ResultSetMetaData metaData = resultSet.getMetaData();
				List<TableColumn> columns = new ArrayList<TableColumn>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					columns.add(new TableColumn(metaData.getColumnName(i), metaData.getColumnTypeName(i)));
				}
				return columns;
			});
		}
		return tableColumns;
	}

	public String[] getTableColumnNames() {
		List<TableColumn> columns = loadTableColumns();
		String[] names = new String[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getColumnName();
		}
		return names;
	}

	/** The map's entries whose keys are master table columns, keyed by the column's own name. */
	private Map<String, Object> columnValues(Map dataMap) {
		Map<String, Object> data = new LinkedCaseInsensitiveMap<Object>();
		for (Object entry : dataMap.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			data.put(String.valueOf(e.getKey()), e.getValue());
		}
		Map<String, Object> columnValues = new LinkedCaseInsensitiveMap<Object>();
		for (String column : getTableColumnNames()) {
			if (data.containsKey(column)) {
				columnValues.put(column, data.get(column));
			}
		}
		return columnValues;
	}

	private void fillAudit(Map<String, Object> columnValues, String timeColumn, String userColumn) {
		for (String column : getTableColumnNames()) {
			if (column.equalsIgnoreCase(timeColumn) && columnValues.get(column) == null) {
				columnValues.put(column, new Date());
			} else if (column.equalsIgnoreCase(userColumn) && columnValues.get(column) == null) {
				columnValues.put(column, loginUserId);
			}
		}
	}
}
