/*
 * Handles role-to-menu links under /api/rest/admin/roleMenu, replacing the template's create and
 * update actions. Both build a parameter map from the request, copy it into a new RoleMenu bean
 * and pass the bean to RoleMenuService. Update also parses rowId as the record id. An
 * OperationException from either path is returned as a map with resultCode and resultMsg.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.RoleMenu;
import com.peldevia.console.service.admin.RoleMenuService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExBeanUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("roleMenuController")
@RequestMapping("/api/rest/admin/roleMenu")
@Api(description = "角色菜单管理")
public class RoleMenuController extends RestControllerTemplateV2<RoleMenu, String> {

    private final Logger log = LoggerFactory.getLogger(RoleMenuController.class);

    @Autowired
    private RoleMenuService roleMenuService;

    @Override
    public BizService getBizService() {
        return roleMenuService;
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            RoleMenu roleMenu = new RoleMenu();
            boolean ignoreNull=true;
            // Copies the matching request parameters into the new RoleMenu with the ignoreNull
            // flag set to true. addRoleMenu then receives a typed bean rather than the raw map.
            ExBeanUtils.copyTo(roleMenu, paramMap,ignoreNull);
            return roleMenuService.addRoleMenu(roleMenu);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

    /**
     * Update uses the same copy step as create, but on its own fresh bean, with the parsed id
     * passed alongside it.
     */
    @Override
    public Map updateAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            // parseInt needs a decimal rowId; for example, "3" gives 3. A non-numeric value throws
            // NumberFormatException, which slips past the OperationException handler.
            int rolemenuId = Integer.parseInt(rowId);
            RoleMenu roleMenu = new RoleMenu();
            boolean ignoreNull=true;
            ExBeanUtils.copyTo(roleMenu, paramMap,ignoreNull);
            return roleMenuService.updateRoleMenu(rolemenuId, roleMenu);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

}
