/*
 * Exposes REST endpoints under /api/rest/admin/userGroup that forward to UserGroupService to list,
 * add and delete user groups, remove one user from a group, and fetch group information by yhdh.
 * The add and delete handlers first pass the caller's login ID to the service through
 * getBizService().setLoginUserId, which reaches the same injected service they then call. Unlike
 * UserController, these handlers catch no exceptions, so service failures propagate out of them.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.UserGroup;
import com.peldevia.console.service.admin.UserGroupService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "userGroupController")
@RequestMapping(value = "/api/rest/admin/userGroup")
@Api(description = "用户组管理")
public class UserGroupController extends RestControllerTemplateV2<UserGroup,String> {

    private final Logger log = LoggerFactory.getLogger(UserGroupController.class);

    @Autowired
    private UserGroupService userGroupService;

    @Override
    public BizService getBizService() {
        return userGroupService;
    }

    @Override
    public Map listAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        return userGroupService.getUserGroupList(paramMap);
    }

    /** 添加用户组
     */
    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        // 获取当前登录ID
        String loginUserId = ExRequestUtils.getLoginId(request);
        this.getBizService().setLoginUserId(loginUserId);
        return userGroupService.addUserGroup(paramMap);
    }

    /** 删除用户组
     */
    @Override
    public Map deleteAction(HttpServletRequest request,@PathVariable String rowId) throws IOException {
        // The parameter map is built but not used; only rowId reaches deleteAction.
        ExRequestUtils.buildParametersMap(request);
        // 获取当前登录ID
        String loginUserId = ExRequestUtils.getLoginId(request);
        this.getBizService().setLoginUserId(loginUserId);
        return userGroupService.deleteAction(rowId);
    }

    /** 删除用户组里的用户
     */
    @RequestMapping(value = "/{usergroupid}/{userid}", produces = {
            "application/json;charset=UTF-8" }, method = { RequestMethod.DELETE })
    public Map deleteGroupUser(HttpServletRequest request, @PathVariable int usergroupid, @PathVariable int userid) throws IOException {
        // usergroupid and userid are bound as int, so a non-numeric path segment fails during
        // Spring's argument binding before this body runs.
        ExRequestUtils.buildParametersMap(request);
        // 获取当前登录ID
        String loginUserId = ExRequestUtils.getLoginId(request);
        this.getBizService().setLoginUserId(loginUserId);
        return userGroupService.deleteGroupUser(usergroupid,userid);
    }

    /** 获取用户组得信息
     */
    @RequestMapping(value = "/getUserGroup/{yhdh}", produces = {
        "application/json;charset=UTF-8" })
    public Map getUserGroup(@PathVariable String yhdh) throws IOException {

        // Unlike the add and delete handlers, this one reads and sets no login ID, and yhdh from
        // the path goes straight to the service.
        return userGroupService.getUserGroup(yhdh);
    }

}
