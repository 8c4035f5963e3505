/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.util.Set;

import org.smartframework.common.GlobalConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Reads and writes the Redis server that the settings spring.redis.host and spring.redis.port name.
 */
public final class ExRedisUtils {

    private static JedisPool pool;

    private ExRedisUtils() {
    }

    private static synchronized JedisPool pool() {
        if (pool == null) {
            String host = GlobalConfig.getConfigValue("spring.redis.host");
            String port = GlobalConfig.getConfigValue("spring.redis.port");
            pool = new JedisPool(host == null ? "127.0.0.1" : host, ExStringUtils.parseInt(port, 6379));
        }
        return pool;
    }

    public static String get(String key) {
        try (Jedis jedis = pool().getResource()) {
            return jedis.get(key);
        }
    }

    /** Keeps the value's text under the key. */
    public static void put(String key, Object value) {
        try (Jedis jedis = pool().getResource()) {
            jedis.set(key, String.valueOf(value));
        }
    }

    /** Keeps the value's text under the key for the given number of seconds. */
    public static void put(String key, Object value, int seconds) {
        try (Jedis jedis = pool().getResource()) {
            jedis.setex(key, seconds, String.valueOf(value));
        }
    }

    /** Removes the key; true when it was there. */
    public static boolean remove(String key) {
        try (Jedis jedis = pool().getResource()) {
            return jedis.del(key) > 0;
        }
    }

    public static Set<String> zrangeByScore(String key, double min, double max) {
        try (Jedis jedis = pool().getResource()) {
            return jedis.zrangeByScore(key, min, max);
        }
    }
}
