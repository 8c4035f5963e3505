/*
 * Runs once per request and reads the login id and token that the request carries. It asks the
 * login service to verify the token, and only when the token is live and stored for that same
 * login id does it pass a wrapped request down the chain. In every other case the chain gets the
 * original request.
 */
package com.peldevia.common.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.common.service.SysLoginService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 登录用户过滤器：登录 Cookie 中的令牌有效时，request.getRemoteUser() 返回其登录名。
 * Other requests pass unchanged.
 */
@Component
public class LoginUserFilter extends OncePerRequestFilter {

	@Autowired
	private SysLoginService loginService;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String loginId = ExRequestUtils.getLoginId(request);
		String token = ExRequestUtils.getLoginToken(request);
		// Both values are needed, so a request with only one of them is never looked up.
		if (loginId != null && token != null) {
			// verifyToken answers JSON text; the client address goes along and no extra data.
			JSONObject tokenData = JSON.parseObject(loginService.verifyToken(token, request.getRemoteAddr(), null));
			// A live token stored without a loginId, as app tokens are, or for a different
			// loginId, fails the equals check and leaves the request unwrapped.
			if (tokenData.getIntValue("resultCode") == 0 && loginId.equals(tokenData.getString("loginId"))) {
				// Only getRemoteUser is overridden; every other call reaches the original request
				// through the wrapper.
				request = new HttpServletRequestWrapper(request) {
					@Override
					public String getRemoteUser() {
						return loginId;
					}
				};
			}
		}
		chain.doFilter(request, response);
	}
}
