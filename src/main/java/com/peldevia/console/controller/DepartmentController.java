/*
 * Manages departments under /api/rest/admin/department through the generic controller template,
 * replacing only the create action. Create builds a parameter map from the request and records the
 * caller's login id on DepartmentService. It then hands the map to doAddDepartment. An
 * OperationException comes back as a map with resultCode and resultMsg.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.service.admin.DepartmentService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("departmentController")
@RequestMapping("/api/rest/admin/department")
@Api(description = "部门信息管理")
public class DepartmentController extends RestControllerTemplateV2 {

    private final Logger log = LoggerFactory.getLogger(DepartmentController.class);

    @Autowired
    private DepartmentService departmentService;

    @Override
    public BizService getBizService() {
        return departmentService;
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            String loginUserId = ExRequestUtils.getLoginId(request);
            // The login id must be set on the service before doAddDepartment runs. getBizService
            // returns the same injected departmentService, so the id is stored on the service that
            // performs the add.
            getBizService().setLoginUserId(loginUserId);
            return departmentService.doAddDepartment(paramMap);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }
}
