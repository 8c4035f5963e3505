/*
 * Reads users, menus and menu permissions through query helpers inherited from DataRepositoryJDBC,
 * with the SQL built here. User lookups join T_AC_SYSUSER to b_user on yhdh = loginid, starting
 * from one table or the other. Menu lookups take either every b_menu row of a subsystem or only
 * the rows reached through b_user, b_usergroupmember, b_usergroup and b_usergroupright.
 * isSuperAdmin decides which of the two creatUserMenu runs.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.smartframework.common.GlobalConfig;
import org.springframework.stereotype.Repository;

@Repository("userRepository")
public class UserRepository extends DataRepositoryJDBC {
	/**
	 * Sets the base-class table and key fields to b_user and userid, and maps the glbm column to
	 * the CommonValueList.Department value list.
	 */
	public UserRepository() {
		masterTable = "b_user";
		masterTablePK = "userid";
		this.getColumnValueListMap().put("glbm", "CommonValueList.Department");
	}
	
	/**
	 * Each filter key that is present with a non-empty value adds one and-clause and one bound
	 * parameter, in the order below. orgCode and glbm must match exactly, while username, yhmc,
	 * yhdh and sfzmhm match as substrings. For example, {glbm: "01", yhmc: "li"} gives "... and
	 * s.glbm = ? and s.yhmc like ?" with parameters ["01", "%li%"].
	 */
	public List<Map<String, Object>> getUserList(Map map, int pageIndex, int pageSize){
			
		    List<Map<String, Object>> list = null;
		    List<Object> params = new ArrayList<Object>();
		    // The left join from T_AC_SYSUSER keeps system users that have no b_user row, with
		    // their u columns null. The 1=1 lets every filter start with "and".
		    String sql = "select u.*,s.* from T_AC_SYSUSER s left join b_user u on u.loginid = s.yhdh where 1=1 ";
	
		    if (map.containsKey("orgCode")) {
		    	String orgCode = map.get("orgCode").toString();
				if (orgCode != null && !orgCode.equals("")) {
					sql += " and u.orgCode = ?";
					params.add(orgCode);
				}
			}
		    
		    if (map.containsKey("glbm")) {
		    	String glbm = map.get("glbm").toString();
				if (glbm != null && !glbm.equals("")) {
					sql += " and s.glbm = ?";
					params.add(glbm);
				}
			}
		    
		    if (map.containsKey("username")) {
		    	String username = map.get("username").toString();
				if (username != null && !username.equals("")) {
					sql += " and u.username like ?";
					params.add("%" + username + "%");
				}
			}
		    
		    if (map.containsKey("yhmc")) {
		    	String yhmc = map.get("yhmc").toString();
				if (yhmc != null && !yhmc.equals("")) {
					sql += " and s.yhmc like ?";
					params.add("%" + yhmc + "%");
				}
			}
		    
		    // Each comma-separated id is trimmed and gets its own placeholder, so "3, 5" becomes
		    // "not in (?,?)" with parameters "3" and "5".
		    if (map.containsKey("userids")) {
		    	String userids = (String) map.get("userids");
				if (userids != null && !userids.equals("")) {
					StringBuilder placeholders = new StringBuilder();
					for (String userid : userids.split(",")) {
						if (placeholders.length() > 0) {
							placeholders.append(",");
						}
						placeholders.append("?");
						params.add(userid.trim());
					}
					sql += " and userid not in (" + placeholders + ")";
				}
			}

		    if (map.containsKey("yhdh")) {
		    	String yhdh = map.get("yhdh").toString();
				if (yhdh != null && !yhdh.equals("")) {
					sql += " and s.yhdh like ?";
					params.add("%" + yhdh + "%");
				}
			}
		    
		    if (map.containsKey("sfzmhm")) {
		    	String sfzmhm = map.get("sfzmhm").toString();
				if (sfzmhm != null && !sfzmhm.equals("")) {
					sql += " and s.sfzmhm like ?";
					params.add("%" + sfzmhm + "%");
				}
			}
		    
		    // The newest-gxsj-first ordering is applied before paging, so each page is a slice of
		    // that order.
		    sql += " order by s.gxsj desc";
		    list = queryDataByPage(sql, pageIndex, pageSize, params.toArray());

		return list;
	}
	
	/**
	 * Starts from b_user, so a user with no T_AC_SYSUSER row still comes back, with the s columns
	 * null.
	 */
	public Map findUserDetail(int userId) {
		String sql = "select u.*,s.* from b_user u left join T_AC_SYSUSER s on u.loginid = s.yhdh where u.userId = " + userId;
		return findOneBySQL(sql);
	}
	
	/**
	 * Unlike both findUserDetail overloads, this starts from T_AC_SYSUSER, so it finds a system
	 * user that has no b_user row.
	 */
	public Map findUserDetailByYhdh(String yhdh) {
		String sql = "select s.*,u.* from T_AC_SYSUSER s left join b_user u on u.loginid = s.yhdh where s.yhdh = ?";
		return findOneBySQL(sql, yhdh);
	}
	
	public Map findUserDetail(String loginId) {
		String sql = "select u.*,s.* from b_user u left join T_AC_SYSUSER s on u.loginid = s.yhdh where u.loginid = ?";
		return findOneBySQL(sql, loginId);
	}
	
	/**
	 * Super admins get every menu of the subsystem. Other users get only the distinct menus
	 * granted to any of their groups. Both lists are ordered by seqno, but only the second has an
	 * en_name column.
	 */
	public List creatUserMenu(String loginId, String subsystem) {
		String sql = null;
		Object[] params = null;
		
		if (isSuperAdmin(loginId)) {
			sql = "select menuid as id,menuName as name,menuUrl as href, parentId as pid, menuIcon as icon from b_menu where subsystem = ? order by seqno";
			params = new Object[] { subsystem };
		} else{
			sql = "select distinct m.menuId as id,m.menuName as name,m.enName as en_name,m.menuUrl as href,m.parentId as pid,";
			sql += "m.menuIcon as icon from b_user u ,b_usergroupmember ug,b_usergroup g,b_usergroupright gm,b_menu m where " ;
			sql += "u.userid = ug.userId and ug.userGroupId = g.userGroupId and g.userGroupId = gm.usergroupId ";
			sql += "and gm.menuId = m.menuId  and u.loginid = ? and m.subsystem = ? ";
			sql += "order by m.seqno";
			params = new Object[] { loginId, subsystem };
		} 
		return queryDataBySQL(sql, params);
	}
	
	public List creatMenu(String subsystem) {
		String sql = "select menuid as id,menuName as name,menuUrl as href, parentId as pid, menuIcon as icon from b_menu where subsystem = ?";
		sql += " order by seqno";
		return queryDataBySQL(sql, subsystem);
	}
	
	/**
	 * A non-empty result means one of the user's groups grants menuId in the subsystem. Super
	 * admins get no special case here, unlike creatUserMenu.
	 */
	public Map isPower(String loginId,String subsystem,int menuId){
		String sql = "select distinct m.menuId as id,m.menuName as name,m.enName as en_name,m.menuUrl as href,m.parentId as pid,";
		sql += "m.menuIcon as icon from b_user u ,b_usergroupmember ug,b_usergroup g,b_usergroupright gm,b_menu m where " ;
		sql += "u.userid = ug.userId and ug.userGroupId = g.userGroupId and g.userGroupId = gm.usergroupId ";
		sql += "and gm.menuId = m.menuId  and u.loginid = ? and m.subsystem = ? and m.menuId = '" + menuId + "'";
		return findOneBySQL(sql, loginId, subsystem);
	}
	/**
	 * Looks for a b_userapplyright row with zt = 0 whose sqr is the login id and whose sqqx is the
	 * menu name.
	 */
	public Map isApply(String loginId,String menuName){
		String sql = "select zt from b_userapplyright where sqr = ? and sqqx = ? ";
		sql += "and zt = 0";
		return findOneBySQL(sql, loginId, menuName);
	}
	/**
	 * True only when the GlobalConfig value keyed by the login id contains "Super", matched
	 * case-sensitively. A missing value gives false.
	 */
	public boolean isSuperAdmin(String loginUser){
		String role = GlobalConfig.getConfigValue(loginUser);
        if(role != null && role.contains("Super"))
            return true;
        return false;
	}
	
	/**
	 * Takes every menu of the subsystem tagged '0', adds the menus granted through the user's
	 * groups tagged '1', then groups by menu so max(ischeck) flags each menu once. A menu in both
	 * halves has rows '0' and '1' and comes back with ischeck '1'. The bound values follow the
	 * placeholders: subsystem, loginId, subsystem.
	 */
	public List findUserRootList(String loginId, String subsystem){
		StringBuffer sb = new StringBuffer();
		sb.append("select menuid as id,menuName as name,enName as en_name,menuUrl as href, parentId as pid, menuIcon as icon,max(ischeck) as ischeck,seqno from (");
		sb.append("select menuid,menuName,enName,menuUrl,parentId,menuIcon,seqno,'0' as ischeck from b_menu where subsystem=?");
		sb.append(" union all ");
		sb.append("select m.menuid,m.menuName,m.enName,m.menuUrl,m.parentId,m.menuIcon,m.seqno,'1' as ischeck from ");
		sb.append("b_user u ,b_usergroupmember ug,b_usergroup g,b_usergroupright gm,b_menu m where ");
		sb.append("u.userid = ug.userId and ug.userGroupId = g.userGroupId and g.userGroupId = gm.usergroupId ");
		sb.append("and gm.menuId = m.menuId  and u.loginid = ? and m.subsystem = ? ");
		sb.append(")t group by menuId,menuName,enName,menuUrl,parentId,menuIcon,seqno");
		sb.append(" order by seqno");
		
		return queryDataBySQL(sb.toString(), subsystem, loginId, subsystem);
	}
}
