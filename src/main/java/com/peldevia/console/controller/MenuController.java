/*
 * Manages menu resources under /api/rest/admin/menu on the generic controller template. It
 * replaces list, create, update and delete, and adds menu-tree and URL endpoints. Each action
 * builds a parameter map from the request and calls one MenuService method, returning that
 * method's map as the response. Create and delete store the caller's login id on the service
 * first. Update instead puts the servlet's remote user into the map as updatedBy.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.service.admin.MenuService;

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
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController("menuController")
@RequestMapping("/api/rest/admin/menu")
@Api(tags = "菜单资源管理")
public class MenuController extends RestControllerTemplateV2 {

    private final Logger log = LoggerFactory.getLogger(MenuController.class);

    @Autowired
    private MenuService menuService;

    @Override
    public BizService getBizService() {
        return menuService;
    }

    /**
     * Listing passes every request parameter to menuListAll and has no error handler.
     */
    @Override
    public Map listAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        return menuService.menuListAll(paramMap);
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            String loginUserId = ExRequestUtils.getLoginId(request);
            getBizService().setLoginUserId(loginUserId);
            return menuService.addMenu(paramMap);
        } catch (OperationException ex) {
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
            int menuId = Integer.valueOf(rowId);
            // The user comes from HttpServletRequest.getRemoteUser rather than
            // ExRequestUtils.getLoginId. As a result, updatedBy is null when the container has no
            // authenticated user.
            String loginId = request.getRemoteUser();
            paramMap.put("updatedBy", loginId);
            return menuService.updateMenu(menuId, paramMap);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

    @Override
    public Map deleteAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {
        // The map starts as an empty Commons Collections HashedMap, which is returned unchanged
        // when no deletion runs.
        Map map=new HashedMap();
        ExRequestUtils.buildParametersMap(request);
        String loginUserId = ExRequestUtils.getLoginId(request);
        getBizService().setLoginUserId(loginUserId);
        // Deletion runs only for a non-blank rowId. A value such as "15" becomes menu id 15, while
        // a non-numeric value throws NumberFormatException out of the method.
        if (ExStringUtils.isNotBlank(rowId) && !"".equals(rowId) ) {
                int menuId = Integer.valueOf(rowId);
                map=menuService.doDeleteMenu(menuId);
        }
        return map;
    }

    /**
     * 获取tree形式的menu
     */
    @RequestMapping(value = "/creatMenuTree", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object creatMenuTree (HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        return menuService.creatMenuTree(paramMap);
    }

    /**
     * 新增权限
     */
    @RequestMapping(value = "/addUrl", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object addMenuUrls(HttpServletRequest request) throws IOException {
        // addMenuUrls takes nothing from the request, and the endpoint responds with a null body
        // after it runs.
        menuService.addMenuUrls();
        return null;
    }

}
