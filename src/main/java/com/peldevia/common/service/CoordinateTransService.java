package com.peldevia.common.service;

import java.util.Map;

/**
 * Turns an x/y coordinate pair, given as strings, into address text.
 */
public interface CoordinateTransService {

    /**
     * 通过坐标获取相应地址信息
     *
     * @param x X坐标
     * @param y Y坐标
     * @return map : infoZName：中文；infoOName 英文
     * @throws Exception
     */
    public Map<String, String> transAddress(String x, String y) throws Exception;
}
