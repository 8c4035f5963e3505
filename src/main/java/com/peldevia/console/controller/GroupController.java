/*
 * Manages user groups under /api/rest/admin/group, overriding the template's list, create and
 * update actions so they call GroupService directly. Each action first turns the request into a
 * parameter map. Create stores the login id on the service. Update writes updatedBy and updated
 * into the map and parses rowId as the group id. Service failures come back as a map with
 * resultCode and resultMsg instead of an exception.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.service.admin.GroupService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("groupController")
@RequestMapping("/api/rest/admin/group")
@Api(description = "组菜单资源管理")
public class GroupController extends RestControllerTemplateV2 {

    private final Logger log = LoggerFactory.getLogger(GroupController.class);

    @Autowired
    private GroupService groupService;

    @Override
    public BizService getBizService() {
        return groupService;
    }

    @Override
    public Map listAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        Map map = null;
        try{
            map = groupService.getGroupList(paramMap);
            return map;
        }catch (Exception e){
            map = new HashMap();
            map.put("resultCode", 1);
            map.put("resultMsg", e.getMessage());
            return map;
        }
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            String loginUserId = ExRequestUtils.getLoginId(request);
            getBizService().setLoginUserId(loginUserId);
            return groupService.addGroup(paramMap);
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
            String loginUserId = ExRequestUtils.getLoginId(request);
            // The audit fields go into the parameter map itself, so doUpdateGroup receives them
            // alongside the client's fields. Any updatedBy or updated value sent by the client is
            // overwritten here.
            paramMap.put("updatedBy", loginUserId);
            paramMap.put("updated", new Date());
            // rowId must be a decimal integer; for example, "42" gives 42. A non-numeric value
            // throws NumberFormatException, which the OperationException handler below does not
            // catch.
            int usergroupId = Integer.valueOf(rowId);
            return groupService.doUpdateGroup(usergroupId, paramMap);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }
}
