/*
 * Stores values in Redis as JSON text through ExRedisUtils and reads them back as a list or a map.
 */
package com.peldevia.common.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.smartframework.common.utils.ExRedisUtils;

/**
 * Redis工具类
 *
 */
public abstract class RedisTools {
    /**
     * 以JSON字符串形式写入
     *
     * @param key
     * @param value
     * @param <T>
     */
    public static <T> void set(String key, T value) throws Exception {
        // The value is serialised to JSON text first, so getList or getMap can parse it back.
        ExRedisUtils.put(key, JSON.toJSONString(value));
    }

    public static List getList(String key) throws Exception {
        String value = ExRedisUtils.get(key);
        JSONArray array = JSONObject.parseArray(value);
        // a key that is not there gives an empty list
        Object[] objs = array == null ? new Object[0] : array.toArray();
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // elements.
        return Arrays.asList(objs);
    }

    public static Map getMap(String key) throws Exception {
        String value = ExRedisUtils.get(key);
        // No empty fallback here as in getList: the result is whatever parseObject gives for the
        // stored text.
        return JSONObject.parseObject(value);
    }
}
