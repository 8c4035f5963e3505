/*
 * Exposes role management under /api/rest/admin/role entirely through the generic controller
 * template, typed with Role and String. The class adds no actions of its own. It only supplies
 * RoleService through getBizService, so the inherited actions get that service to work with.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.Role;
import com.peldevia.console.service.admin.RoleService;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("roleController")
@RequestMapping("/api/rest/admin/role")
@Api(tags = "角色管理", value = "test value", protocols = "protocols")
public class RoleController extends RestControllerTemplateV2<Role, String> {

    private final Logger log = LoggerFactory.getLogger(RoleController.class);

    @Autowired
    private RoleService roleService;

    @Override
    public BizService getBizService() {
        return roleService;
    }
}
