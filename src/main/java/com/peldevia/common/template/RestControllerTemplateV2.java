/*
 * Subclasses supply only getBizService. Each handler calls one repository method and wraps its
 * outcome with ok or error. Write handlers first pass the request's login id to the business
 * service. Only OperationException becomes an error answer; any other exception leaves the
 * handler.
 */
package com.peldevia.common.template;

import com.peldevia.common.utils.ExControllerUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExRequestUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * REST 控制器模板：list、get、create、update、delete 作用于业务服务的数据仓库。
 * Each action answers the resultCode/resultMsg envelope; an OperationException becomes its error
 * code and message.
 *
 * @param <T>  the entity the controller serves
 * @param <ID> the type of its key
 */
public abstract class RestControllerTemplateV2<T, ID> {

	/**
	 * Handlers call this more than once per request and expect each call to reach the service
	 * whose login id they just set.
	 */
	public abstract BizService getBizService();

	@RequestMapping(produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
	public Map listAction(HttpServletRequest request) throws IOException {
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		// A missing parameter reaches parseInt as the text "null"; the second arguments give page
		// 1 and 20 rows as defaults.
		int pageIndex = ExStringUtils.parseInt(String.valueOf(paramMap.get("pageIndex")), 1);
		int pageSize = ExStringUtils.parseInt(String.valueOf(paramMap.get("pageSize")), 20);
		try {
			DataRepository repository = getBizService().getDataRepository();
			// The whole parameter map goes in, paging keys included; in DataRepositoryJDBC only
			// keys that are table columns become filters.
			ExArrayList list = repository.findByPage(paramMap, pageIndex, pageSize);
			// pageIndex and pageSize are echoed back beside the rows, the total and the
			// repository's column value lists.
			return ok(ExControllerUtils.buildTableData(list, repository.getColumnValueListMap(), pageIndex, pageSize));
		} catch (OperationException ex) {
			return error(ex);
		}
	}

	@RequestMapping(value = "/{rowId}", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
	public Map getAction(HttpServletRequest request, @PathVariable("rowId") String rowId) throws IOException {
		try {
			// The envelope is built first and rowData added after; with DataRepositoryJDBC an
			// unknown id gives an empty map, not an error.
			Map resultMap = ok(new HashMap());
			resultMap.put("rowData", getBizService().getDataRepository().findById(rowId));
			return resultMap;
		} catch (OperationException ex) {
			return error(ex);
		}
	}

	@RequestMapping(produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Map createAction(HttpServletRequest request) throws IOException {
		try {
			Map paramMap = ExRequestUtils.buildParametersMap(request);
			// Set before the insert, so the repository call below runs with the caller's login id.
			getBizService().setLoginUserId(ExRequestUtils.getLoginId(request));
			Map resultMap = ok(new HashMap());
			// With DataRepositoryJDBC this is the database-made key as a Long, else the key value
			// that was sent.
			resultMap.put("rowId", getBizService().getDataRepository().doInsert(paramMap));
			return resultMap;
		} catch (OperationException ex) {
			return error(ex);
		}
	}

	@RequestMapping(value = "/{rowId}", produces = "application/json;charset=UTF-8", method = RequestMethod.PUT)
	public Map updateAction(HttpServletRequest request, @PathVariable("rowId") String rowId) throws IOException {
		try {
			Map paramMap = ExRequestUtils.buildParametersMap(request);
			getBizService().setLoginUserId(ExRequestUtils.getLoginId(request));
			// The changed-row count is not checked, so an id that matches no row still answers OK.
			getBizService().getDataRepository().doUpdate(rowId, paramMap);
			return ok(new HashMap());
		} catch (OperationException ex) {
			return error(ex);
		}
	}

	@RequestMapping(value = "/{rowId}", produces = "application/json;charset=UTF-8", method = RequestMethod.DELETE)
	public Map deleteAction(HttpServletRequest request, @PathVariable("rowId") String rowId) throws IOException {
		try {
			getBizService().setLoginUserId(ExRequestUtils.getLoginId(request));
			// Likewise, deleting an absent id still answers OK.
			getBizService().getDataRepository().doDelete(rowId);
			return ok(new HashMap());
		} catch (OperationException ex) {
			return error(ex);
		}
	}

	/**
	 * Fills and returns the given map, so callers can add rowData or rowId after the envelope.
	 */
	private static Map ok(Map resultMap) {
		resultMap.put("resultCode", 0);
		resultMap.put("resultMsg", "OK");
		return resultMap;
	}

	private static Map error(OperationException ex) {
		// The exception's own error code and message go into the same envelope shape.
		return ExStringUtils.buildResultMessage(ex.getErrorCode(), ex.getMessage());
	}
}
