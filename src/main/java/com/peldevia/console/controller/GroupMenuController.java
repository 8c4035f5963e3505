/*
 * Handles group-to-menu permission records under /api/rest/admin/groupMenu on the generic
 * controller template. The overridden create and update actions send request parameters to
 * GroupMenuService; update first copies them into a GroupMenu bean keyed by the numeric rowId.
 * Extra endpoints look up a group's menu permissions, delete them by group id and add group
 * permissions. Only create, update and menuPower turn an OperationException into a
 * resultCode/resultMsg map.
 */
package com.peldevia.console.controller;

import com.peldevia.common.template.BizService;
import com.peldevia.common.template.RestControllerTemplateV2;
import com.peldevia.console.model.GroupMenu;
import com.peldevia.console.service.admin.GroupMenuService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.utils.ExBeanUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController("groupMenuController")
@RequestMapping("/api/rest/admin/groupMenu")
@Api(tags = "组菜单资源管理")
public class GroupMenuController extends RestControllerTemplateV2 {

    private final Logger log = LoggerFactory.getLogger(GroupMenuController.class);

    @Autowired
    private GroupMenuService groupMenuService;

    @Override
    public BizService getBizService() {
        return groupMenuService;
    }

    @Override
    public Map createAction(HttpServletRequest request) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            // No login id is stored on the service here; the raw parameter map goes to
            // addGroupMenu as built.
            return groupMenuService.addGroupMenu(paramMap);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

    @Override
    public Map updateAction(HttpServletRequest request, @PathVariable String rowId) throws IOException {
        try {
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            int usergrouprightId = Integer.parseInt(rowId);
            GroupMenu groupMenu = new GroupMenu();
            boolean ignoreNull=true;
            // Copies the request parameters onto a fresh GroupMenu with the ignoreNull flag set to
            // true. The bean, not the map, is then passed to updateGroupMenu together with the
            // parsed id.
            ExBeanUtils.copyTo(groupMenu, paramMap,ignoreNull);
            return groupMenuService.updateGroupMenu(usergrouprightId, groupMenu);
        } catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }

    @RequestMapping(value = "/menuPower",produces = "application/json;charset=UTF-8",method = RequestMethod.POST)
    public Map findByGroupId(HttpServletRequest request) throws IOException {
        try{
            Map paramMap = ExRequestUtils.buildParametersMap(request);
            // usergroupId is read from the parameters and cast to String. A missing key gives
            // null, and Integer.parseInt(null) throws NumberFormatException, which this handler
            // does not catch.
            int groupId = Integer.parseInt((String) paramMap.get("usergroupId"));
            return groupMenuService.findByGroupId(groupId);
        }catch (OperationException ex) {
            Map resultMap = new HashMap();
            resultMap.put("resultCode", ex.getErrorCode());
            resultMap.put("resultMsg", ex.getMessage());
            return resultMap;
        }
    }
    /**
     * 根据组id删除对于的权限
     */
    @RequestMapping(value = "/deleteByGroupId/{rowId}",produces = "application/json;charset=UTF-8",method = RequestMethod.DELETE)
    public Map deleteByGroupId(HttpServletRequest request,@PathVariable String rowId) throws IOException{
        // The map starts empty, so a blank rowId returns an empty map and no deletion runs.
        // Otherwise a rowId such as "7" becomes group id 7, and the service's result map replaces
        // the empty one.
        Map map=new HashMap<>();
        if(ExStringUtils.isNotBlank(rowId)){
            int groupId = Integer.valueOf(rowId);
            map = groupMenuService.deleteByGroupId(groupId);
        }
        return map;
    }

    @RequestMapping(value = "/addGroupPower",produces = "application/json;charset=UTF-8",method = RequestMethod.POST)
    public Map addGroupPower(HttpServletRequest request)throws IOException{
        Map paramMap = ExRequestUtils.buildParametersMap(request);
        // Passes the whole parameter map to addGroupPower with no error handler, so any exception
        // from the service leaves this method.
        return groupMenuService.addGroupPower(paramMap);
    }

}
