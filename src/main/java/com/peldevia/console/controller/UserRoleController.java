/*
 * Declares a REST controller under /api/rest/admin/userRole for UserRole entities keyed by String.
 * It adds no handlers of its own and only supplies the injected UserRoleService to the
 * RestControllerTemplateV2 base through getBizService.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.UserRole;
import com.peldevia.console.service.admin.UserRoleService;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "userRoleController")
@RequestMapping(value = "/api/rest/admin/userRole")
@Api(value = "用户角色管理")
public class UserRoleController extends RestControllerTemplateV2<UserRole, String> {

	private final Logger log = LoggerFactory.getLogger(UserRoleController.class);

	@Autowired
	private UserRoleService userRoleService;

	public BizService getBizService() {

		return userRoleService;
	}

}
