/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.smartframework.common.GlobalConfig;

import com.alibaba.fastjson.JSON;

/**
 * Request parameters and the login cookies.
 */
public final class ExRequestUtils {

    private static final String PARAMETERS_ATTRIBUTE = ExRequestUtils.class.getName() + ".parameters";

    private ExRequestUtils() {
    }

    /**
     * The request parameters (first value of each) merged with the fields of a JSON body, which
     * keep their JSON types. The body is read once and the result kept on the request; each call
     * answers a copy of it.
     */
    public static Map buildParametersMap(HttpServletRequest request) throws IOException {
        Map parameters = (Map) request.getAttribute(PARAMETERS_ATTRIBUTE);
        if (parameters == null) {
            parameters = new HashMap();
            for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
                String[] values = entry.getValue();
                parameters.put(entry.getKey(), values.length > 0 ? values[0] : null);
            }
            String contentType = request.getContentType();
            if (contentType != null && contentType.toLowerCase().contains("json")) {
                String body = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
                if (body.trim().startsWith("{")) {
                    parameters.putAll(JSON.parseObject(body));
                }
            }
            request.setAttribute(PARAMETERS_ATTRIBUTE, parameters);
        }
        return new HashMap(parameters);
    }

    /** The login id, from the cookie the setting cookie.name.loginId names. */
    public static String getLoginId(HttpServletRequest request) {
        return getCookieValue(request, GlobalConfig.getConfigValue("cookie.name.loginId"));
    }

    /** The login token, from the cookie the setting cookie.name.loginToken names. */
    public static String getLoginToken(HttpServletRequest request) {
        return getCookieValue(request, GlobalConfig.getConfigValue("cookie.name.loginToken"));
    }

    public static String getCookieValue(HttpServletRequest request, String cookieName) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null || cookieName == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (cookieName.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    public static void setCookie(HttpServletRequest request, HttpServletResponse response, Cookie cookie) {
        response.addCookie(cookie);
    }

    /** Expires the cookie at the browser. */
    public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String cookieName) {
        Cookie cookie = new Cookie(cookieName, "");
        cookie.setMaxAge(0);
        cookie.setPath("/");
        response.addCookie(cookie);
    }
}
