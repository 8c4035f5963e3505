/*
 * Points the inherited repository helpers at table t_sys_menu_url, keyed by its url column, and
 * adds no queries of its own.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import org.springframework.stereotype.Repository;

@Repository("menuUrlRepository")  
public class MenuUrlRepository  extends DataRepositoryJDBC {

	public MenuUrlRepository(){
		masterTable = "t_sys_menu_url";
		masterTablePK = "url";
	}
}
