/*
 * Gives the user-role repository to the shared service template as its data repository and passes
 * the login user id on to it; it adds no methods of its own.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.console.repository.admin.UserRoleRepository;

import org.smartframework.common.DataRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userRoleService")
public class UserRoleService implements BizService {
	
	@Autowired
    UserRoleRepository userRoleRepository;

	public DataRepository getDataRepository() {
		return userRoleRepository;
	}
	
	/**
	 * 设置登录用户id
	 */
	@Override
	public void setLoginUserId(String loginUserId) {
		userRoleRepository.setLoginUserId(loginUserId);
	}
}
