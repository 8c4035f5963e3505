/*
 * Reads rows of b_menu_action for one menu id, which is bound as a parameter.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The bean is registered as "buttonMenuRepository", so injection by name must use that name rather
 * than the class name.
 */
@Repository("buttonMenuRepository")  
public class MenuActionRepository extends DataRepositoryJDBC {

	public MenuActionRepository(){
		masterTable = "b_menu_action";
		masterTablePK = "menuActionId";
	}
	
	@SuppressWarnings("rawtypes")
    public List  findByMenuId(int menuId){  
        String sql = "select * from b_menu_action where menuId = ?";
        return this.queryDataBySQL(sql, menuId);
	}

}
