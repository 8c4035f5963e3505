/*
 * Holds no logic of its own: it exposes RoleRepository as its data repository and passes the login
 * user on to it.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.template.BizService;
import com.peldevia.console.repository.admin.RoleRepository;

import org.smartframework.common.DataRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("roleService")
public class RoleService implements BizService{

    @Autowired
    RoleRepository roleRepository;

    public DataRepository getDataRepository(){
        return roleRepository;
    }

    @Override
    public void setLoginUserId(String loginUserId) {
        // Writes through the repository then run under this user.
        roleRepository.setLoginUserId(loginUserId);
    }
}
