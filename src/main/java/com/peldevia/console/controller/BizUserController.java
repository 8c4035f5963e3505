/*
 * Serves REST lookups of a business user's department under /api/rest/admin/bizuser, built on the
 * generic controller template. Both GET endpoints pass the rowId path segment straight to
 * BizUserService and return the map it gives back. An OperationException from the service is
 * turned into a map holding resultCode and resultMsg, so the caller gets that error as an ordinary
 * map body.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.service.admin.BizUserService;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController("bizuserController")
@RequestMapping("/api/rest/admin/bizuser")
@Api(value = "业务用户管理")
public class BizUserController extends RestControllerTemplateV2 {

    private final Logger log = LoggerFactory.getLogger(BizUserController.class);

    @Autowired
    private BizUserService bizuserService;

    /**
     * Gives the inherited template the injected BizUserService, so inherited actions work through
     * the same service as the two lookups below.
     */
    @Override
    public BizService getBizService() {
        return bizuserService;
    }

    /**
     * 查询用户的部门编码和名称
     */
    @RequestMapping(value = "/{rowId}/findDepart", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
    public Map  findDepartByYh(HttpServletRequest request,@PathVariable String rowId){
        try{
            return bizuserService.findDepartByYh(rowId);
        }catch (OperationException ex) {
            // On the error path the exception's code and message become the response body; for
            // example, an error code of 2 yields a map with resultCode 2 and resultMsg set to the
            // message.
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }
    /**
     * 查询用户的部门编码和名称
     */
    @RequestMapping(value = "/{rowId}/findUserDepart", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
    public Map  findUserDepart(HttpServletRequest request,@PathVariable String rowId){
        // Same flow as findDepartByYh, but it calls findUserDepart instead. The two endpoints
        // differ only in the service method they reach.
        try{
            return bizuserService.findUserDepart(rowId);
        }catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }
}
