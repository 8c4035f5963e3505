/*
 * Static helpers: isEmpty swaps in a fallback when a value is null or exactly the empty string,
 * and MD5 hashes a string and Base64-encodes the digest.
 */
package com.peldevia.common.tools;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

/**
 * 字符串工具类。
 */
public abstract class StringTools {

    public static final String DEFAULT_VAL = "";

    /**
     * Whitespace does not count as empty here or in the other overloads, so isEmpty(" ") returns "
     * " unchanged.
     */
    public static Object isEmpty(String str) {
        return ((str != null) && !"".equals(str)) ? str : DEFAULT_VAL;
    }

    public static String isEmpty(String str, String defaultStr) {
        return ((str != null) && !"".equals(str)) ? str : defaultStr;
    }

    /**
     * For an Object only a String equal to "" counts as empty; other values such as 0 or an empty
     * collection are returned as they are.
     */
    public static Object isEmpty(Object str) {
        return ((str != null) && !"".equals(str)) ? str : DEFAULT_VAL;
    }

    public static Object isEmpty(Object str, String defaultStr) {
        return ((str != null) && !"".equals(str)) ? str : defaultStr;
    }

    /**
     * map.get returns Object, so this resolves to isEmpty(Object): a missing key or a null value
     * gives DEFAULT_VAL, and map itself must not be null.
     */
    public static Object isEmpty(Map map, String key) {
        return isEmpty(map.get(key));
    }

    /**
     * MD5摘要后Base64编码
     */
    public static String MD5(String str) throws Exception {

        // The 16-byte digest of the UTF-8 bytes is Base64-encoded, so every result is 24
        // characters ending in ==; a null str throws.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        return Base64.getEncoder().encodeToString(md5.digest(str.getBytes("utf-8")));


    }

}
