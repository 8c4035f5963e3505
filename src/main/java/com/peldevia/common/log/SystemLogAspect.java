/*
 * Records an audit log row after each controller method in the com.peldevia.*.controller packages
 * returns or throws. Both advice methods lead into addLog. addLog looks up the menu row for the
 * current request path and builds an operation-content string from three sources: the menu's
 * configured parameter labels, the exception message, and the returned map's total and resultMsg.
 * When the menu status is "0" and a remote user is present, it adds user and department details to
 * the request parameters and passes them to SysLogService. The injected request supplies the path,
 * parameters, IP and user for every step.
 */
package com.peldevia.common.log;

import com.peldevia.common.service.SysLogService;
import com.peldevia.common.utils.ExControllerUtils;
import com.peldevia.console.service.admin.MenuService;
import com.peldevia.console.service.admin.UserService;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class SystemLogAspect implements Ordered {

	@Autowired
	public SysLogService sysLogService;

	@Autowired
	public MenuService menuService;
	@Autowired
	private UserService userService;

	/**
	 * Not required at startup; addLog, getRequestUrl, getRemortIP and getCznr all read the current
	 * request through this field rather than through anything taken from the join point.
	 */
	@Autowired(required = false)
	private javax.servlet.http.HttpServletRequest request;

	private Logger log = LoggerFactory.getLogger(SystemLogAspect.class);

	/**
	 * In Spring a lower order value means higher precedence; 1 places this aspect relative to
	 * other ordered aspects on the same controller methods.
	 */
	public int getOrder() {
		return 1;
	}

	/**
	 * Matches every method of any class under a controller package one level below com.peldevia,
	 * including its subpackages.
	 */
	@Pointcut("execution(* com.peldevia.*.controller..*.*(..))")
	public void syslogpcut() {

	}

	/**
	 * Binding the return as a Map limits this advice to controller methods whose result is a Map;
	 * a method returning a String does not trigger it.
	 */
	@AfterReturning(pointcut = "syslogpcut()", returning = "result")
	public void doAfterReturning(JoinPoint jp, Map<String, Object> result) {
		String methodName = jp.getSignature().getName();
		if (!"".equals(methodName) && methodName != null) {
			try {
				// Logging failures are caught here so the controller's result still reaches the
				// caller; the empty message adds no failure text.
				addLog(result, "");
			} catch (Exception e) {
				log.error("切面日志新增报错" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * The exception still propagates to the caller after this advice runs.
	 */
	@AfterThrowing(pointcut = "syslogpcut()", throwing = "ex")
	public void doAfterthrowing(JoinPoint jp, Exception ex) {
		String methodName = jp.getSignature().getName();
		if (!"".equals(methodName) && methodName != null) {
			try {
				String emsg = ex.getMessage();
				// With a null result map, only the menu parameters and this message shape the log
				// content; a null or empty message is skipped inside addLog.
				addLog(null, emsg);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void addLog(Map<String, Object> resultMap, String emsg) throws Exception {
		String title = "";
		String type = "";
		String sourcetype = "";
		// Defaults to "0", so a path with no matching menu row is still logged, with blank title,
		// type and sourcetype.
		String status = "0";
		String param = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", getRequestUrl(request));
		Map<String, Object> menuMap = menuService.findMenuUrl(map);
		if (menuMap != null) {
			// A found menu row must hold non-null name, type, sourcetype and status, since
			// toString is called on them directly; only param is null-checked.
			title = menuMap.get("name").toString();
			type = menuMap.get("type").toString();
			sourcetype = menuMap.get("sourcetype").toString();
			status = menuMap.get("status").toString();
			param = menuMap.get("param") == null ? "" : menuMap.get("param").toString();
		}
		String cznr = "";
		if (!"".equals(param)) {
			cznr = getCznr(param);
			if (cznr != null && cznr.length() > 0) {
				cznr = "操作条件：" + cznr;
			}
		}
		if (emsg != null && !"".equals(emsg)) {
			// Quote characters are removed from the exception text before it is appended.
			emsg = emsg.replaceAll("'", "").replaceAll("\"", "");
			cznr = cznr + "操作失败,异常:" + emsg;
		}
		if (resultMap != null && resultMap.size() > 0) {
			// total is appended for query results and resultMsg for operation results; a map
			// carrying both contributes the total first, then the result text.
			if (resultMap.containsKey("total") && resultMap.get("total") != null && !"".equals(resultMap.get("total"))) {
				cznr = cznr + "查询总记录数：" + resultMap.get("total") + " ";
			}
			if (resultMap.containsKey("resultMsg") && resultMap.get("resultMsg") != null
					&& !"".equals(resultMap.get("resultMsg"))) {
				cznr = cznr + "操作结果：" + resultMap.get("resultMsg");
			}
		}

		// Any menu status other than "0" turns logging off for that path.
		if (status.equals("0")) {
			Map<String, Object> paramMap = ExRequestUtils.buildParametersMap(request);
			paramMap.put("cznr", cznr);
			paramMap.put("title", title);
			paramMap.put("type", type);
			paramMap.put("sourcetype", sourcetype);

			paramMap.put("ip", getRemortIP(request));
			// Requests without a remote user are not logged, although the menu lookup has already
			// run.
			String yhdh = request.getRemoteUser();
			if (StringUtils.isBlank(yhdh)) {
				log.debug("用户编号为空");
				return;
			}
			Map<Object, Object> userInfo = userService.findUserInfoByYhdh(yhdh);
			String glbm = (String) userInfo.get("glbm");
			paramMap.put("cjr", userInfo.get("yhdh"));
			paramMap.put("cjrmc", userInfo.get("yhmc"));
			// city is the first four characters of glbm followed by "00"; for example glbm 440103
			// gives 440100, so glbm must be at least four characters long.
			paramMap.put("city", glbm.substring(0, 4) + "00");
			paramMap.put("cjdw", userInfo.get("glbm"));
			paramMap.put("cjdwmc", userInfo.get("bmmc"));
			sysLogService.addLog(paramMap);
		}

	}

	/**
	 * Strips the context path unless it is "/"; for example context /app and URI /app/menu/list
	 * give /menu/list, and an empty root context path strips nothing.
	 */
	protected String getRequestUrl(HttpServletRequest request) {
		String requestUrl = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (!"/".equalsIgnoreCase(contextPath)) {
			requestUrl = requestUrl.substring(contextPath.length());
		}
		return requestUrl;
	}

	public String getRemortIP(HttpServletRequest request) {
		if (request.getHeader("x-forwarded-for") == null) {
			return request.getRemoteAddr();
		}
		return request.getRemoteAddr();
	}

	/**
	 * Splits param at "-" into comma-separated request keys and labels paired by position; with
	 * "a,b-A,B", a=1 and b empty, the result is "A：1 ". param needs a "-" and at least as many
	 * labels as keys.
	 */
	private String getCznr(String param) {
		StringBuffer sb = new StringBuffer();
		try {
			Map<String, Object> map = ExControllerUtils.buildParametersMap(request);
			String[] params = param.split("-");
			List<String> nameEn = Arrays.asList(params[0].split(","));
			List<String> nameCh = Arrays.asList(params[1].split(","));
			for (int i = 0; i < nameEn.size(); i++) {
				String key = nameEn.get(i);
				if (map.containsKey(key) && map.get(key) != null && !"".equals(map.get(key))) {
					sb.append(nameCh.get(i) + "：" + map.get(key) + " ");
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return sb.toString();

	}

}
