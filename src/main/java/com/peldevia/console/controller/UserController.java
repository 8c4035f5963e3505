/*
 * Exposes REST endpoints under /api/rest/admin/user that read request parameters into a map
 * through ExRequestUtils and pass them to UserService to list, add, update, delete and look up
 * users, their departments and their menu trees. Handlers that change data first give the caller's
 * login ID to the service through setLoginUserId. An OperationException, or a missing identifier,
 * comes back as a map with resultCode and resultMsg rather than as an error status. The lookup
 * handlers share one rule: use the identifier from the request, else fall back to the login ID,
 * else return resultCode 1.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.User;
import com.peldevia.console.service.admin.UserService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExRequestUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "userController")
@RequestMapping(value = "/api/rest/admin/user")
@Api(value = "系统用户管理")
public class UserController extends RestControllerTemplateV2<User, String> {

    private final Logger                      log = LoggerFactory.getLogger(UserController.class);

    @Autowired
    private UserService                       userService;

    /**
     * Returns the injected UserService, so setLoginUserId calls made through this method reach the
     * same object that the handlers then call directly.
     */
    public BizService getBizService() {

        return userService;
    }

    @Override
    public Map listAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        // The whole parameter map goes to getUserList with no filtering here.
        return userService.getUserList(paramMap);
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
    	try {
	    	Map paramMap = ExRequestUtils.buildParametersMap(request);
	    	// 获取当前登录ID
	    	String loginUserId = ExRequestUtils.getLoginId(request);
	    	// Gives the login ID to the service before add is invoked on that same object.
	    	this.getBizService().setLoginUserId(loginUserId);
	    	return userService.add(paramMap);
    	}catch(OperationException ex) {
    		Map resultMap = new HashMap();
    		resultMap.put("resultCode", ex.getErrorCode());
    		resultMap.put("resultMsg", ex.getMessage());
    		return resultMap;
    	}

    }

    @Override
    public Map updateAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {

        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            // The parsed value is discarded, so this only checks that rowId is numeric: a value
            // such as "abc" throws NumberFormatException before update runs, and this catch does
            // not handle it.
            Integer.valueOf(rowId);
            // Unlike createAction, the login ID here comes from request.getRemoteUser(), which is
            // null for an unauthenticated request, and it is also written into the parameter map
            // as updatedBy.
            String loginId = request.getRemoteUser();
            paramMap.put("updatedBy", loginId);
            this.getBizService().setLoginUserId(loginId);
            return userService.update(rowId, paramMap);

        }catch(OperationException ex) {
    		Map resultMap = new HashMap();
    		resultMap.put("resultCode", ex.getErrorCode());
    		resultMap.put("resultMsg", ex.getMessage());
    		return resultMap;
    	}

    }

  @Override
  public Map deleteAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {

      Map map = new HashedMap();

      // The returned parameter map is not used; only rowId and the login ID feed the delete.
      ExRequestUtils.buildParametersMap(request);

      // 获取当前登录ID
      String loginUserId = ExRequestUtils.getLoginId(request);
      this.getBizService().setLoginUserId(loginUserId);

    // A blank rowId skips the delete and returns the empty map, so the caller gets {} rather than
    // an error code.
    if (ExStringUtils.isNotBlank(rowId) && !"".equals(rowId)) {
      // This is the same numeric check as in updateAction, and a non-numeric rowId throws
      // NumberFormatException uncaught.
      Integer.valueOf(rowId);
      map = userService.delete(rowId);
    }

    return map;
  }

  @Override
  public Map getAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {

      Map map = new HashedMap();
      Map<String,Object> resultMap = new HashMap<String,Object>();

      ExRequestUtils.buildParametersMap(request);
      // 获取当前登录ID
      String loginUserId = ExRequestUtils.getLoginId(request);

      // With no rowId, the user looked up is the caller, resolved from the login ID.
      if(ExStringUtils.isBlank(rowId) || "".equals(rowId)) {
  		// 从cookie中获取用户端得佣工号信息
  		rowId = loginUserId;
  		if (ExStringUtils.isBlank(rowId) || "".equals(rowId)) {
              resultMap.put("resultCode", 1);
              resultMap.put("resultMsg", "未能从cookie中获取到YgNetLoginId的值!");
              return resultMap;
  		}
  	}

    // Unlike the other handlers, this catch takes any Exception, so even an unchecked failure in
    // findUserDetailByYhdh comes back as resultCode 1 with its message.
    try {
      map = userService.findUserDetailByYhdh(rowId);
    }catch (Exception e) {
        resultMap.put("resultCode", 1);
        resultMap.put("resultMsg", e.getMessage());
        return resultMap;
    }

    return map;
  }

    @RequestMapping(value = "/findUserDetail", produces = "application/json;charset=UTF-8", method = { RequestMethod.GET })
    public Map findUserDetail(HttpServletRequest request) throws IOException {

    	Map<String,Object> resultMap = new HashMap<String,Object>();

    	try {
	    	Map paramMap = ExRequestUtils.buildParametersMap(request);
	    	// 获取当前登录ID
	    	String loginUserId = ExRequestUtils.getLoginId(request);
	    	String loginId = paramMap.get("loginId")==null?"":paramMap.get("loginId").toString();
	    	if(ExStringUtils.isBlank(loginId) || "".equals(loginId)) {
	    		// 从cookie中获取用户端得佣工号信息
	    		loginId = loginUserId;
	    		if (ExStringUtils.isBlank(loginId) || "".equals(loginId)) {
	                resultMap.put("resultCode", 1);
	                resultMap.put("resultMsg", "未能从cookie中获取到YgNetLoginId的值!");
	                return resultMap;
	    		}
	    	}
	    	return userService.findUserDetail(loginId);
    	}catch(OperationException ex) {

    		resultMap.put("resultCode", ex.getErrorCode());
    		resultMap.put("resultMsg", ex.getMessage());
    		return resultMap;

    	}
    }

    @RequestMapping(value = "/findDepart", produces = "application/json;charset=UTF-8", method = { RequestMethod.GET })
    public Map findDepartByYh(HttpServletRequest request) throws IOException {

    	Map<String,Object> resultMap = new HashMap<String,Object>();

    	try {
	    	Map paramMap = ExRequestUtils.buildParametersMap(request);
	    	// 获取是要查询佣工的号码
	    	String yhdh = paramMap.get("yhdh")==null?"":paramMap.get("yhdh").toString();
	    	// 获取当前登录ID
	    	String loginUserId = ExRequestUtils.getLoginId(request);
	    	// For example, yhdh=1001 queries 1001, while an omitted yhdh queries the caller's
	    	// login ID; if that is also blank, resultCode 1 is returned without calling the
	    	// service.
	    	if(ExStringUtils.isBlank(yhdh) || "".equals(yhdh)) {
	    		// 从cookie中获取用户端得佣工号信息
	    		yhdh = loginUserId;
	    		if (ExStringUtils.isBlank(yhdh) || "".equals(yhdh)) {
	                resultMap.put("resultCode", 1);
	                resultMap.put("resultMsg", "未能从cookie中获取到YgNetLoginId的值!");
	                return resultMap;
	    		}
	    	}

	    	return userService.findDepartByYh(yhdh);
    	}catch(OperationException ex) {

    		resultMap.put("resultCode", ex.getErrorCode());
    		resultMap.put("resultMsg", ex.getMessage());
    		return resultMap;

    	}
    }

    @RequestMapping(value = "/findUserDepart", produces = "application/json;charset=UTF-8", method = { RequestMethod.GET })
    public Map findUserDepart(HttpServletRequest request) throws IOException {

    	Map<String,Object> resultMap = new HashMap<String,Object>();

    	try {
	    	Map paramMap = ExRequestUtils.buildParametersMap(request);
	    	// 获取是要查询佣工的号码
	    	String yhdh = paramMap.get("yhdh")==null?"":paramMap.get("yhdh").toString();
	    	// 获取当前登录ID
	    	String loginUserId = ExRequestUtils.getLoginId(request);
	    	// Uses the same fallback as findDepartByYh, but the resolved yhdh goes to
	    	// findUserDepart instead.
	    	if(ExStringUtils.isBlank(yhdh) || "".equals(yhdh)) {
	    		// 从cookie中获取用户端得佣工号信息
	    		yhdh = loginUserId;
	    		if (ExStringUtils.isBlank(yhdh) || "".equals(yhdh)) {
	                resultMap.put("resultCode", 1);
	                resultMap.put("resultMsg", "未能从cookie中获取到YgNetLoginId的值!");
	                return resultMap;
	    		}
	    	}

	    	return userService.findUserDepart(yhdh);
    	}catch(OperationException ex) {

    		resultMap.put("resultCode", ex.getErrorCode());
    		resultMap.put("resultMsg", ex.getMessage());
    		return resultMap;

    	}
    }

    /**
     * 获取用户所有的菜单信息
     */
    @RequestMapping(value = "/getUserMenuTree",produces = "application/json", method = { RequestMethod.GET })
    public Map getUserMenuTree(HttpServletRequest request)
            throws IOException {
    	Map<String,Object> resultMap = new HashMap<String,Object>();
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        String loginId = null;
        // 从请求参数中获取用户ID
        if(paramMap.containsKey("type")) {
        	loginId = (String)paramMap.get("loginId");
        	if("".equals(loginId) || null==loginId) {
        		// With type present, a missing or empty loginId becomes "-1", which passes the
        		// blank check below, so the menu query runs for "-1".
        		loginId = "-1";
        	}
        }else {
        	// Without type, an unauthenticated request yields null here, and the blank check then
        	// rejects it with resultCode 1.
        	loginId = request.getRemoteUser();
        }

        String subsystem = (String) paramMap.get("subsystem");

        if (ExStringUtils.isBlank(loginId)) {
        	resultMap.put("resultCode", 1);
			resultMap.put("resultMsg", "未能获取到当前登录用户！！");
            return resultMap;
        }

        // Both modes require subsystem; because loginId is checked first, a request missing both
        // reports only the login error.
        if (ExStringUtils.isBlank(subsystem)) {
        	 resultMap.put("resultCode", 1);
			 resultMap.put("resultMsg", "subsystem不能为空!");
             return resultMap;
        }
        return userService.userMenu(loginId,subsystem);
    }

}
