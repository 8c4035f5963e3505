/*
 * Handles user permission applications under /api/rest/admin/userApply, overriding the template's
 * list, create and update actions. Create and update look up the logged-in user through
 * UserService.findUserInfoByYhdh. They write that user's login id and looked-up fields into the
 * parameter map before calling UserApplyService: under keys beginning with sqr on create, and
 * under shr and shdw keys on update. Only update turns an OperationException into a
 * resultCode/resultMsg map.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.UserApply;
import com.peldevia.console.service.admin.UserApplyService;
import com.peldevia.console.service.admin.UserService;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("userApplyController")
@RequestMapping("/api/rest/admin/userApply")
@Api(description = "用户权限申请管理")
public class UserApplyController extends RestControllerTemplateV2<UserApply, String> {

    private final Logger log = LoggerFactory.getLogger(UserApplyController.class);

    @Autowired
    private UserApplyService userApplyService;

    /**
     * Used only to fetch the logged-in user's details for create and update; getBizService returns
     * userApplyService, not this service.
     */
    @Autowired
    private UserService userService;

    @Override
    public Map listAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        return userApplyService.userApplyList(paramMap);
    }

    /**
     * There is no try block here, so an OperationException from the lookup or from addApply leaves
     * this action.
     */
    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        String loginUserId = ExRequestUtils.getLoginId(request);
        Map<Object, Object> userInfo = userService.findUserInfoByYhdh(loginUserId);
        String yhmc = (String) userInfo.get("yhmc");//用户名称
        String jh = (String) userInfo.get("jh");//警号
        String glbm = (String) userInfo.get("glbm");//部门
        String bmmc = (String) userInfo.get("bmmc");//部门名称
        getBizService().setLoginUserId(loginUserId);
        // The login id and the looked-up values are stored under sqr, sqrmc, sqrjh, sqrdw and
        // sqrdwmc. Any client-sent values for those keys are overwritten.
        paramMap.put("sqr", loginUserId);
        paramMap.put("sqrmc", yhmc);
        paramMap.put("sqrjh", jh);
        paramMap.put("sqrdw", glbm);
        paramMap.put("sqrdwmc", bmmc);
        return userApplyService.addApply(paramMap);
    }

    @Override
    public Map updateAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            String loginUserId = ExRequestUtils.getLoginId(request);
            getBizService().setLoginUserId(loginUserId);
            // Same lookup as in create, but the values land under shr, shrmc, shdw and shdwmc, and
            // jh is not copied.
            Map<Object, Object> userInfo = userService.findUserInfoByYhdh(loginUserId);
            String yhmc = (String) userInfo.get("yhmc");//用户名称
            String glbm = (String) userInfo.get("glbm");//部门
            String bmmc = (String) userInfo.get("bmmc");//部门名称
            paramMap.put("shr", loginUserId);
            paramMap.put("shrmc", yhmc);
            paramMap.put("shdw", glbm);
            paramMap.put("shdwmc", bmmc);

            // rowId is not passed on; updateApply receives only the parameter map.
            return userApplyService.updateApply(paramMap);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

    @Override
    public BizService getBizService() {
        return userApplyService;
    }
}
