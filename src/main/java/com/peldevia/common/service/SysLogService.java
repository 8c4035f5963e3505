/*
 * Declares paged log listing, adding one log entry, and per-menu log totals.
 */
package com.peldevia.common.service;

import java.util.List;
import java.util.Map;

public interface SysLogService {
    List<Map<String, Object>> listLog(Map<String, Object> args, int pageIndex, int pageSize) throws Exception;

    /**
     * 添加日志
     *
     * @param map (GNMC,YHID)
     * @return long
     */
    long addLog(Map<String,Object> map);
    /**
     * Totals are grouped by menu and filtered by args.
     */
    public Map<String,Object> totalLogByMenu(Map<String,Object> args) throws Exception;
}
