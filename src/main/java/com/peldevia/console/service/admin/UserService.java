/*
 * Manages user accounts kept in two stores: rows in userRepository, keyed by a numeric userid and
 * found by loginid, and records in bizUserRepository, keyed by yhdh. add, doAddUser, update,
 * doUpdateUser and delete keep the two in step, with yhdh and loginid holding the same value. Each
 * method that validates does so before any repository write and returns early with resultCode 1
 * and a message; otherwise it returns resultCode 0 with "OK", plus rowData or rows for lookups.
 * Write methods change the caller's input map in place and pass it on to the repositories.
 * Per-user menu trees are built from flat id/pid rows, each node marked with an ischeck value, and
 * stored in the MenuTreeCache under keys made from loginId and subsystem.
 */
package com.peldevia.console.service.admin;

import com.peldevia.common.service.TreeDataService;
import com.peldevia.common.template.BizService;
import com.peldevia.common.tools.StringTools;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.repository.admin.BizUserRepository;
import com.peldevia.console.repository.admin.MenuRepository;
import com.peldevia.console.repository.admin.UserGroupRepository;
import com.peldevia.console.repository.admin.UserRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.smartframework.common.DataRepository;
import org.smartframework.common.ExArrayList;
import org.smartframework.common.utils.ExCacheUtils;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userService")
public class UserService implements BizService {

    /**
     * userRepository rows are addressed by an int userid for updates and deletes and looked up by
     * loginid; bizUserRepository records are addressed by the string yhdh.
     */
    @Autowired
    UserRepository      userRepository;

    @Autowired
    BizUserRepository   bizUserRepository;

    @Autowired
    MenuRepository      menuRepository;

    @Autowired
    UserGroupRepository userGroupRepository;

    @Autowired
    private TreeDataService treeService;

    /**
     * Exposes userRepository as the repository behind the BizService contract.
     */
    public DataRepository getDataRepository() {
        return this.userRepository;
    }

    @Override
    public void setLoginUserId(String loginUserId) {
        // Only userRepository receives the login id; bizUserRepository is not given it here.
        this.userRepository.setLoginUserId(loginUserId);
    }

    public Map getUserList(Map map) {

        // Paging values come from the request map, with 1 and 20 passed as the fallbacks for page
        // index and page size.
        int pageIndex = ExStringUtils.parseInt(String.valueOf(map.get("pageIndex")), 1);
        int pageSize = ExStringUtils.parseInt(String.valueOf(map.get("pageSize")), 20);
        //如果存在用户组ID,则先进行查询，得到用户ID列表
        if (map.containsKey("usergroupid")) {
            String usergroupid = String.valueOf(map.get("usergroupid"));
            // String.valueOf turns a key mapped to null into the text "null", so both "null" and
            // "0" mean no group filter; any other value must parse as an int or parseInt throws.
            if (!"null".equals(usergroupid) && !"0".equals(usergroupid)) {
                List groupUsers = userGroupRepository.findGroupUser(Integer.parseInt(usergroupid));
                String userids = null;
                // Member ids are joined with commas, e.g. rows with userid 7 and 9 give "7,9".
                for (int i = 0; i < groupUsers.size(); i++) {
                    String userid = ((Map) groupUsers.get(i)).get("userid").toString();
                    if (0 == i) {
                        userids = userid;
                    } else {
                        userids += "," + userid;
                    }
                }
                // A group with no members leaves userids null, and that null is still put into the
                // map.
                map.put("userids", userids);
            }
        }
        ExArrayList<Map<String, Object>> list = (ExArrayList) this.userRepository.getUserList(map, pageIndex, pageSize);
        // The page of rows is wrapped together with userRepository's column value lists and the
        // paging values into the table result.
        Map<String, Object> resultMap = ExControllerUtils.buildTableData(list, userRepository.getColumnValueListMap(), pageIndex, pageSize);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        return resultMap;
    }

    public Map add(Map map) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String yhdh = (String) map.get("yhdh");
        String yhmc = (String) map.get("yhmc");
        String sfzmhm = (String) map.get("sfzmhm");
        String glbm = (String) map.get("glbm");

        if (ExStringUtils.isBlank(yhdh)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "登录名不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(yhmc)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "用户名称不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(sfzmhm)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "身份证号码不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(glbm)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "管理部门不能为空!");
            return resultMap;
        }

        Map bizUserQuery = new HashMap();
        bizUserQuery.put("yhdh", yhdh);
        Map bizUserMap = bizUserRepository.findOne(bizUserQuery);

        // An empty map from findOne means no record with this yhdh exists; an existing record
        // falls through to the "already exists" rejection at the end.
        if (bizUserMap.size() <= 0) {
            String mm = "error sfzmhm";
            // mm is taken from the last six characters of sfzmhm, e.g. "ABCDEFGH" gives "CDEFGH";
            // a value of six or fewer characters keeps the fixed text set above.
            if (sfzmhm.length() > 6) {
                mm = sfzmhm.substring(sfzmhm.length() - 6);
            }
            map.put("mm", mm);
            map.put("zt", 1);
            map.put("gxsj", new Date());
            // The caller's map, now holding mm, zt 1 and gxsj, is inserted as the biz record.
            bizUserRepository.doInsert(map);

            // yhdh is used as the loginid, so an existing user row is overwritten instead of a
            // second row being inserted.
            Map userDetail = this.userRepository.findUserDetail(yhdh);

            Map userMap = new HashMap();
            userMap.put("loginid", yhdh);
            userMap.put("username", yhmc);
            userMap.put("clientId", 0);

            if (userDetail.size() <= 0) {
                this.userRepository.doInsert(userMap);
            }
            else {
                // The existing row's userid selects the row that gets loginid, username and
                // clientId 0.
                int userid = (int) userDetail.get("userid");
                this.userRepository.doUpdate(userid, userMap);
            }

            resultMap.put("resultCode", 0);
            resultMap.put("resultMsg", "OK");

            return resultMap;
        }

        resultMap.put("resultCode", 1);
        resultMap.put("resultMsg", "该用户已存在，不可重复添加");
        return resultMap;
    }

    public Map doAddUser(Map map) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String loginid = (String) map.get("loginid");
        String clientId = (String) map.get("clientId");
        String password = (String) map.get("password");
        String yhmc = (String) map.get("username");
        String glbm = (String) map.get("glbm");
        String status = (String) map.get("status");

        if (ExStringUtils.isBlank(loginid)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "登录名不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(yhmc)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "用户名称不能为空!");
            return resultMap;
        }

        // A blank clientId is replaced by the Integer 0, not by a string.
        if (ExStringUtils.isBlank(clientId)) {
            map.put("clientId", 0);
        }

        if (ExStringUtils.isBlank(glbm)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "管理部门不能为空!");
            return resultMap;
        }

        // A non-empty result means the loginid is taken, and nothing is written.
        Map userMap = userRepository.findUserDetail(loginid);
        if (userMap.size() > 0) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "该登录名已存在!");
            return resultMap;
        }

        //插入用户记录
        Long userid = (Long) userRepository.doInsert(map);
        //业务用户中没有该登录名时再插入
        Map bizUserData = new HashMap();
        // The biz store is searched with loginid as yhdh; an existing record is left as it is.
        bizUserData.put("yhdh", loginid);
        Map bizUserMap = this.bizUserRepository.findOne(bizUserData);
        if (bizUserMap.size() <= 0) {
            bizUserData.put("yhmc", yhmc);
            bizUserData.put("mm", password);
            bizUserData.put("jh", loginid);
            bizUserData.put("zt", 1);
            bizUserData.put("gxsj", new Date());
            // A status of "Lock" gives zt 0; any other or missing status keeps zt 1.
            if (ExStringUtils.isNotBlank(status) && "Lock".equals(status)) {
                bizUserData.put("zt", 0);
            }
            // putAll runs after the defaults, so every key in the caller's map replaces a default
            // with the same name, e.g. a "zt" sent in the map overrides the value chosen from
            // status, and all user fields also go into the biz insert.
            bizUserData.putAll(map);
            this.bizUserRepository.doInsert(bizUserData);
        }

        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        return resultMap;
    }

    /**
     * yhdh selects the biz record, and all five checked fields must be present as non-blank text
     * before anything is written.
     */
    public Map update(String yhdh, Map map) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String yhmc = (String) map.get("yhmc");
        String sfzmhm = (String) map.get("sfzmhm");
        String glbm = (String) map.get("glbm");
        String zhyxqText = (String) map.get("zhyxq");
        String mmyxqText = (String) map.get("mmyxq");

        if (ExStringUtils.isBlank(yhmc)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "用户名称不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(sfzmhm)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "身份证号码不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(glbm)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "管理部门不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(zhyxqText)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "账号有效日期不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(mmyxqText)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "密码有效日期不能为空!");
            return resultMap;
        }

        // gxsj is dropped and updated is stamped; the two validity dates are replaced by parsed
        // Date values, so both repositories get Dates, not text.
        map.remove("gxsj");
        map.put("updated", new Date());
        Date zhyxq = ExDateUtils.parseDate(zhyxqText);
        Date mmyxq = ExDateUtils.parseDate(mmyxqText);
        map.put("zhyxq", zhyxq);
        map.put("mmyxq", mmyxq);

        // The biz record is written first; the user row is handled afterwards from the same map.
        bizUserRepository.doUpdate(yhdh, map);

        // A missing userid falls back to "-1", so -1 stands for no linked user row, e.g. a map
        // without the userid key takes the insert branch.
        int userid = Integer.valueOf((StringTools.isEmpty(map.get("userid"), "-1")).toString());

        // With no linked row, a user row is inserted only when a loginid is given, with clientId 0
        // and a created stamp and without updatedBy.
        if (-1 == userid) {
            if (ExStringUtils.isNotBlank((String) map.get("loginid"))) {
                map.put("clientId", 0);
                map.put("created", new Date());
                map.remove("updatedBy");
                this.userRepository.doInsert(map);
            }
        }
        else {
            // An existing row whose loginid is now blank is deleted.
            if (ExStringUtils.isBlank((String) map.get("loginid"))) {
                this.userRepository.doDelete(userid);
            }
            // created and createdBy are removed from the map before doUpdate, so those keys are
            // not part of the update.
            map.remove("created");
            map.remove("createdBy");
            this.userRepository.doUpdate(userid, map);
        }

        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        return resultMap;
    }

    /**
     * A userId of 0 is treated as missing; the user row is updated only after every check for the
     * chosen case has passed.
     */
    public Map doUpdateUser(int userId, Map map) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String loginid = (String) map.get("loginid");
        // String.valueOf makes a missing clientId the text "null", which is what the check further
        // down compares against.
        String clientId = String.valueOf(map.get("clientId"));
        String yhdh = (String) map.get("yhdh");

        if (0 == userId) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "用户编号不能为空!");
            return resultMap;
        }

        if (ExStringUtils.isBlank(loginid)) {
            resultMap.put("resultCode", 1);
            resultMap.put("resultMsg", "登录名不能为空!");
            return resultMap;
        }

        // These changes apply to the map used for both the biz and the user update.
        map.remove("created");
        map.remove("createdBy");
        map.put("updated", new Date());
        // Biz fields are checked and written only when yhdh is given; without it only the user row
        // is updated.
        if (ExStringUtils.isNotBlank(yhdh)) {   //绑定用户
            String yhmc = (String) map.get("yhmc");
            String glbm = (String) map.get("glbm");
            String zt = (String) map.get("zt");
            String zhyxqText = (String) map.get("zhyxq");
            String mmyxqText = (String) map.get("mmyxq");

            if (ExStringUtils.isBlank(yhmc)) {
                resultMap.put("resultCode", 1);
                resultMap.put("resultMsg", "用户名称不能为空!");
                return resultMap;
            }

            if ("null".equals(clientId)) {
                map.put("clientId", 0);
            }

            if (ExStringUtils.isBlank(glbm)) {
                resultMap.put("resultCode", 1);
                resultMap.put("resultMsg", "管理部门不能为空!");
                return resultMap;
            }

            // A blank zt defaults to the Integer 1.
            if (ExStringUtils.isBlank(zt)) {
                map.put("zt", 1);
            }

            if (ExStringUtils.isBlank(zhyxqText)) {
                resultMap.put("resultCode", 1);
                resultMap.put("resultMsg", "账号有效日期不能为空!");
                return resultMap;
            }

            if (ExStringUtils.isBlank(mmyxqText)) {
                resultMap.put("resultCode", 1);
                resultMap.put("resultMsg", "密码有效日期不能为空!");
                return resultMap;
            }

            // The date texts are replaced by parsed Dates before the shared map is written.
            Date zhyxq = ExDateUtils.parseDate(zhyxqText);
            Date mmyxq = ExDateUtils.parseDate(mmyxqText);
            map.put("zhyxq", zhyxq);
            map.put("mmyxq", mmyxq);
            map.remove("gxsj");
            this.bizUserRepository.doUpdate(yhdh, map);
        }
        // the user row is written once every check has passed
        this.userRepository.doUpdate(userId, map);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        return resultMap;
    }

    /**
     * The yhdh also serves as the loginid, matching how add creates the user row, so both records
     * for one person are removed.
     */
    public Map delete(String yhdh) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        this.bizUserRepository.doDelete(yhdh);

        Map userDetail = this.userRepository.findUserDetail(yhdh);
        if (userDetail.size() > 0) {
            int userid = (int) userDetail.get("userid");
            this.userRepository.doDelete(userid);
        }

        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        return resultMap;
    }

    /**
     * Removes only the user row; any biz record with the same login is left in place.
     */
    public Map doDeleteUser(int userId) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        this.userRepository.doDelete(userId);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        return resultMap;
    }

    /**
     * Both validity dates are returned as yyyy-MM-dd text, and a missing date is filled in as one
     * year from now.
     */
    public Map findUserDetailByYhdh(String yhdh) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map map = userRepository.findUserDetailByYhdh(yhdh);
        Date zhyxq = (Date) map.get("zhyxq");
        Date mmyxq = (Date) map.get("mmyxq");
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null zhyxq becomes today's date moved forward one year by Calendar, then formatted.
        if (null == zhyxq) {
            date = new Date();
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, 1);
            date = calendar.getTime();
            map.put("zhyxq", sdf.format(date));
        }
        if (null == mmyxq) {
            date = new Date();
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, 1);
            date = calendar.getTime();
            map.put("mmyxq", sdf.format(date));
        }
        // The originals were read before any put, so these checks still see the stored values;
        // each key ends up as formatted text either way.
        if (null != zhyxq) {
            map.put("zhyxq", sdf.format(zhyxq));
        }
        if (null != mmyxq) {
            map.put("mmyxq", sdf.format(mmyxq));
        }
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        resultMap.put("rowData", map);
        return resultMap;
    }

    public Map findUserDetail(String loginId) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map map = userRepository.findUserDetail(loginId);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        resultMap.put("rowData", map);
        return resultMap;
    }

    /**
     * Wraps the department lookup for yhdh as rowData.
     */
    public Map findDepartByYh(String yhdh) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map result = bizUserRepository.findDepartByYh(yhdh);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        resultMap.put("rowData", result);
        return resultMap;
    }

    /**
     * Same wrapper as findDepartByYh, but over findUserDepart.
     */
    public Map findUserDepart(String yhdh) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map result = bizUserRepository.findUserDepart(yhdh);
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");
        resultMap.put("rowData", result);
        return resultMap;
    }

    /**
     * Builds a tree from the user's root menu rows only, keeping the ischeck each row already
     * carries.
     */
    public Map userMenu(String loginId, String subsystem) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        int id = 0;
        //先从缓存中取
        // a key of its own: userMenuTree keeps its whole tree under loginId-subsystem
        String key = loginId + "-" + subsystem + "-root";
        List cacheList = (List) ExCacheUtils.getData("MenuTreeCache", key);
        cacheList = null;
        List list = null;
        if (cacheList != null) {
            list = cacheList;
        }
        else {
            // An empty root list leaves list null and stores nothing in the cache.
            List rootList = this.userRepository.findUserRootList(loginId, subsystem);
            if (rootList.size() > 0) {
                for (Object data : rootList) {
                    Map result = (Map) data;
                    String name = (String) result.get("name");
                    String ischecked = (String) result.get("ischeck");
                    // Rows not marked "1" become "2" when isApply finds a request for that menu
                    // name; otherwise they keep their value.
                    if (!"1".equals(ischecked)) {
                        Map apply = this.userRepository.isApply(loginId, name);
                        if (apply.size() > 0) {
                            result.put("ischeck", "2");
                        }
                    }
                }
                // The tree starts from pid 0 and the finished list is stored in the cache under
                // the root key.
                list = rootTree(rootList, id, loginId, subsystem);
                ExCacheUtils.cacheData("MenuTreeCache", key, list);
            }

        }
        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        resultMap.put("rows", list);
        return resultMap;
    }

    /**
     * Collects rows whose pid equals id and recursively attaches their children, e.g. rows {1,pid
     * 0}, {2,pid 1}, {3,pid 0} give [1 with child 2, 3]; rows whose pid matches no reached id are
     * left out, and each node is the input map itself, not a copy.
     */
    public List rootTree(List menuList, int id, String loginId, String subsystem) {
        List list = new ArrayList();
        for (Iterator iterator = menuList.iterator(); iterator.hasNext(); ) {
            Map result = (Map<String, Object>) iterator.next();
            int menuId = (int) result.get("id");
            int pid = (int) result.get("pid");
            if (id == pid) {
                List children = rootTree(menuList, menuId, loginId, subsystem);
                result.put("children", children);
                list.add(result);
            }
        }
        return list;
    }

    /**
     * Builds the full menu tree for a subsystem with each node's ischeck worked out for this
     * login, reading and writing the cache under loginId-subsystem.
     */
    public Map userMenuTree(String loginId, String subsystem) {
        Map<String, Object> resultMap = new HashMap<String, Object>();

        int id = 0;
        List menuTree = null;
        //先从缓存中取
        String key = loginId + "-" + subsystem;
        List cacheList = (List) ExCacheUtils.getData("MenuTreeCache", key);
        if (cacheList != null) {
            menuTree = cacheList;
        }
        else {
            // With no menu rows, menuTree stays null and that null is what gets cached.
            List menuList = this.userRepository.creatMenu(subsystem);
            if (menuList.size() > 0) {
                menuTree = tree(menuList, id, loginId, subsystem);
            }
            ExCacheUtils.cacheData("MenuTreeCache", key, menuTree);
        }

        resultMap.put("resultCode", 0);
        resultMap.put("resultMsg", "OK");

        resultMap.put("rows", menuTree);
        return resultMap;
    }

    /**
     * Works like rootTree, but on each call it also queries power and apply for every row in the
     * list, including rows not placed at this level.
     */
    public List tree(List menuList, int id, String loginId, String subsystem) {
        List list = new ArrayList();
        for (Iterator iterator = menuList.iterator(); iterator.hasNext(); ) {
            Map result = (Map<String, Object>) iterator.next();
            int menuId = (int) result.get("id");
            int pid = (int) result.get("pid");
            String name = (String) result.get("name");
            // ischeck is "1" when isPower finds a grant, else "2" when isApply finds a request,
            // else "0"; a grant always wins over a request.
            Map power = this.userRepository.isPower(loginId, subsystem, menuId);
            Map apply = this.userRepository.isApply(loginId, name);

            if (power.size() > 0) {
                result.put("ischeck", "1");
            }
            else {
                result.put("ischeck", "0");
                if (apply.size() > 0) {
                    result.put("ischeck", "2");
                }
            }
            // A row joins this level only when its pid equals id, and its children come from the
            // same scan one level down.
            if (id == pid) {
                List children = tree(menuList, menuId, loginId, subsystem);
                result.put("children", children);
                list.add(result);
            }
        }
        return list;
    }

    /**
     * Returns the repository map directly, without the resultCode wrapper.
     */
    public Map findUserInfoByYhdh(String yhdh) {
        return this.bizUserRepository.findUserDepart(yhdh);
    }

}
