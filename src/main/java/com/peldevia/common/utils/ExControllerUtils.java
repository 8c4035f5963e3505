package com.peldevia.common.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.smartframework.common.ExArrayList;
import org.smartframework.common.utils.ExRequestUtils;

/**
 * 控制器工具：请求参数与表格数据。
 */
public abstract class ExControllerUtils {

	/** The same parameter map as ExRequestUtils.buildParametersMap. */
	public static Map buildParametersMap(HttpServletRequest request) throws IOException {
		return ExRequestUtils.buildParametersMap(request);
	}

	/**
	 * rows, total, pageIndex and pageSize. The total is the query's row count for a paged list,
	 * else the list's size.
	 */
	public static Map buildTableData(List list, int pageIndex, int pageSize) {
		Map tableData = new HashMap();
		tableData.put("rows", list);
		tableData.put("total", list instanceof ExArrayList ? ((ExArrayList) list).getTotal() : (list == null ? 0 : list.size()));
		tableData.put("pageIndex", pageIndex);
		tableData.put("pageSize", pageSize);
		return tableData;
	}

	/** As above; the column value lists go along under columnValueList. */
	public static Map buildTableData(List list, Map columnValueListMap, int pageIndex, int pageSize) {
		Map tableData = buildTableData(list, pageIndex, pageSize);
		tableData.put("columnValueList", columnValueListMap);
		return tableData;
	}
}
