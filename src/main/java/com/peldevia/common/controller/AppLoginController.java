/*
 * Provides a JSON login API under /api. Password login issues a user token and writes it, with
 * user details, into browser cookies. Calling apps can get signed user or app tokens and can
 * verify or remove existing tokens. There is also a logout and an OAuth2 code exchange with a
 * configured token URL. Token, signature and cookie-name work is delegated to the injected
 * SysLoginService. The create, verify and remove endpoints all first check appId, nonce, time and
 * sign against the app key looked up for appId.
 */
package com.peldevia.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldevia.common.model.LoginUserBean;
import com.peldevia.common.service.SysLoginService;
import com.peldevia.common.service.impl.SysLoginServiceImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.GlobalConfig;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExDigestUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class AppLoginController {
	protected final Logger log = LoggerFactory.getLogger(AppLoginController.class);
	
	/**
	 * Supplies token storage, signature checks and cookie names; login and logout both read cookie
	 * names from it, so the cookies written at login are the ones cleared at logout.
	 */
	@Autowired
	private SysLoginService loginService;
	
	/**
	 * 一个简单测试
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "hello测试", value = { "/login/hello" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object sayHello(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Returns a fixed one-entry map, serialized to JSON, which shows the /api mapping is
		// reachable.
		Map resultMap = new HashMap();
		resultMap.put("msg", "hello, devuser");
		return resultMap;
	}
	
	/**
	 * 处理用户登出
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "登出", value = { "/logout" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object appLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
		//清除服务器端的用户TOKEN
		loginService.removeUserToken(ExRequestUtils.getLoginId(request), ExRequestUtils.getLoginToken(request));
		
		//清除会话对象的属性
		request.getSession().invalidate();
		
		//清除用户登录时所有Cookies
		ExRequestUtils.removeCookie(request, response, loginService.getCookieNameForLoginId());
		// These five names match the five cookies written by appLoginActionByPassword; a cookie
		// added there needs a removal here too.
		ExRequestUtils.removeCookie(request, response, loginService.getCookieNameForLoginToken());
		ExRequestUtils.removeCookie(request, response, loginService.getCookieNameForLoginUserName());
		ExRequestUtils.removeCookie(request, response, loginService.getCookieNameForLoginUserOrgCode());
		ExRequestUtils.removeCookie(request, response, loginService.getCookieNameForLoginContextPath());
		
		// Code 0 marks success in this controller's result messages, while -1 and the five-digit
		// codes mark failures.
		return ExStringUtils.buildResultMessage(0, "退出成功");
	}
	
	@RequestMapping(name = "用户手机短信登录", value = { "/login/mobile" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object appLoginActionByMobile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return null;
	}
	
	/**
	 *  通过通行令牌方式获取访问系统的用户令牌
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "令牌发放", value = { "/login/token/create" }, produces = "application/json", method = {RequestMethod.POST, RequestMethod.GET })
	public Object appLoginActionByToken(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// sign and appId are cast to String, but nonce and time go through String.valueOf, so a
		// missing nonce or time becomes the text "null" rather than a null reference.
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		log.debug("输入参数:appId=" + paramMap.get("appId") + ",nonce=" + paramMap.get("nonce") + ",time=" + paramMap.get("time"));
		Map resultMap = new HashMap();
		
		try {
			// This endpoint always matches users on the loginId column, unlike
			// appLoginActionByPassword, which switches to email or mobile by the shape of the
			// value.
			String idColumn = "loginId";  //loginId,mobile,email
			
			//令牌发放中间件中的签名信息
			String sign = (String)paramMap.get("sign");
			String nonce = String.valueOf(paramMap.get("nonce"));
			String time  = String.valueOf(paramMap.get("time"));
			String appId = (String)paramMap.get("appId");
			String bizDataText = "{}";
			// bizData defaults to an empty JSON object, so a request without it has a null
			// userLoginId and falls through to issuing an app token.
			if(paramMap.get("bizData") != null) {
				bizDataText = (String)paramMap.get("bizData");
			}
			
			//正向处理用户登录信息
			JSONObject bizData = JSON.parseObject(bizDataText);
			String userLoginId = bizData.getString("userLoginId");
			String userPassword = bizData.getString("userPassword");
			
			//获得额外数据
			Map extraData = new HashMap();
			// extraData is optional: a parse failure is only logged, and the empty map created
			// above is kept.
			try {
				extraData = JSON.parseObject(bizData.getString("extraData"));
			}
			catch(Exception ex) {
				log.error("参数格式有误:" + bizData.getString("extraData"));
			}
			
			//读取应用程序通行令牌信息
			String appKey = loginService.findAppKey(appId);
			String appName = loginService.findAppName(appId);

			//验证你的签名
			boolean verifyResult = loginService.verifyDataSign(sign, appId, appKey, nonce, time);
			// A failed signature returns -1 at once, before any login or token creation.
			if(!verifyResult) {
				resultMap = ExStringUtils.buildResultMessage(-1, "验签失败,AppID或AppKey不正确");
				return resultMap;
			}
			
			// A userLoginId in bizData selects a user token; without one, the caller receives an
			// app-level communication token.
			if(userLoginId != null) {  //获得用户的登录令牌
				LoginUserBean loginUser = new LoginUserBean();
				boolean loginResult = loginService.doLogin(idColumn, userLoginId, userPassword, loginUser);
				
				// If token.validateUserPassword is "No" in any letter case, a failed doLogin still
				// gets a token. Any other value, or no value, requires the password to match. For
				// example, loginResult false with the value "no" goes to the else branch.
				String validateUserPassword = GlobalConfig.getConfigValue("token.validateUserPassword");
				if(!loginResult &&  !"No".equalsIgnoreCase(validateUserPassword))
					resultMap = ExStringUtils.buildResultMessage(-1, "登录失败,帐号或密码不正确");
				else {
					//取自来访系统的登录用户令牌
					String userToken = loginService.getUserToken(userLoginId, userPassword, extraData);
					// A null token is turned into an exception, so the outer catch reports -1 with
					// this message.
					if(userToken ==  null)
						throw new RuntimeException("The token service has error.");
					
					//生成并以JSON格式返回
					resultMap = ExStringUtils.buildResultMessage(0, "获取用户登录令牌成功");
					resultMap.put("token", userToken);
					resultMap.put("tokenCreatedTime",  ExDateUtils.formatDateTime(new Date()));
					// tokenExpiredTime is epoch milliseconds (now plus TOKEN_SECONDS times 1000),
					// while tokenCreatedTime is a formatted date string. For example, a
					// TOKEN_SECONDS of 7200 adds 7,200,000 ms.
					resultMap.put("tokenExpiredTime", System.currentTimeMillis() + SysLoginServiceImpl.TOKEN_SECONDS * 1000);
					resultMap.put("userName", loginUser.getUserName());
					resultMap.put("loginId", userLoginId);
					resultMap.put("orgCode",  loginUser.getOrgCode());
				}
			}
			else {  //获得应用系统的通讯令牌
				resultMap = ExStringUtils.buildResultMessage(0, "获取系统通讯令牌成功");
				// getAppToken receives the app name found earlier; the name is looked up again for
				// the response field.
				resultMap.put("token", loginService.getAppToken(appId, appName, extraData));
				resultMap.put("tokenCreatedTime", ExDateUtils.formatDateTime(new Date()));
				resultMap.put("tokenExpiredTime", System.currentTimeMillis() + SysLoginServiceImpl.TOKEN_SECONDS * 1000);
				resultMap.put("appName", loginService.findAppName(appId));				
			}
			
		}
		catch(Exception ex) {
			// Any exception ends as code -1 with its message appended, including the null-token
			// case and a bizData that is not valid JSON.
			resultMap = ExStringUtils.buildResultMessage(-1, "登录出错," + ex.getMessage());
			log.error(ex.getMessage(), ex);
		}
		
		return resultMap;
	}
	
	/**
	 * 标准的 APP 登录
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "使用用户密码登录", value = { "/login/userPassword" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object appLoginActionByPassword(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		log.debug("输入参数:loginId=" + paramMap.get("loginId") + ",backtoUrl=" + paramMap.get("backtoUrl"));
		Map resultMap = new HashMap();
		
		try {
			// The identifier column defaults to loginId. A value that looks like an email searches
			// email, and one that looks like a mobile number searches Mobile. The email check runs
			// first, so a value matching both is treated as an email.
			String idColumn = "loginId";
			String loginId  = (String)paramMap.get("loginId");
			String password = (String)paramMap.get("password");
			String backtoUrl = (String)paramMap.get("backtoUrl");
			
			//确认一下用户是何种登录标识码(loginId,mobile,email)
			if(loginId != null && ExStringUtils.isEmail(loginId)) 
				idColumn = "email";
			else if(loginId != null && ExStringUtils.isMobile(loginId)) 
				idColumn = "Mobile";
	
			LoginUserBean loginUser = new LoginUserBean();
			// doLogin reports success and fills loginUser. The token is then keyed by
			// loginUser.getLoginId(), which can differ from the email or mobile number the user
			// typed.
			boolean loginResult = loginService.doLogin(idColumn, loginId, password, loginUser);
			// A false doLogin is answered with code 50001, which is separate from the -1 used for
			// exceptions.
			if(loginResult) {
				//生成并以JSON格式返回
				resultMap = ExStringUtils.buildResultMessage(0, "登录成功");
				
				//取登录中标识码
				String userLoginId = loginUser.getLoginId();
				
				//创建用户的附加信息
				Map extraData = new HashMap();
				// These user fields are handed to getUserToken as extra data with the token
				// request.
				extraData.put("orgCode", loginUser.getOrgCode());
				extraData.put("userName", loginUser.getUserName());
				extraData.put("nickName", loginUser.getNickName());
				extraData.put("mobile", loginUser.getMobile());
				extraData.put("email", loginUser.getEmail());
				
	
				//获取用户令牌
				String userToken = loginService.getUserToken(userLoginId, password, extraData);
				if(userToken ==  null)
					throw new RuntimeException("The token service has error.");
				
				//新建系统默认的backtoUrl
				if(ExStringUtils.isBlank(backtoUrl)) 
					backtoUrl = "index.html";
				// A blank backtoUrl falls back to index.html, which tells the client where to go
				// after login.
				resultMap.put("backtoUrl", backtoUrl);
				resultMap.put("userName", loginUser.getUserName());
				resultMap.put("loginId", userLoginId);
				resultMap.put("orgCode",  loginUser.getOrgCode());
				resultMap.put("userToken", userToken);
				resultMap.put("userId", loginUser.getUserId());
				
				//将用户的登录信息写入Cookies
				Cookie contextPathCookie = new Cookie(loginService.getCookieNameForLoginContextPath(), request.getContextPath());
				contextPathCookie.setMaxAge(-1);
				contextPathCookie.setPath("/"); 
				
				Cookie loginUserCookie = new Cookie(loginService.getCookieNameForLoginId(), userLoginId);
				loginUserCookie.setMaxAge(-1);
				loginUserCookie.setPath("/");
		
				Cookie tokenCookie = new Cookie(loginService.getCookieNameForLoginToken(), userToken);
				tokenCookie.setMaxAge(-1);
				tokenCookie.setPath("/");
				
				// The user name is URL-encoded in UTF-8 so non-ASCII text and separators fit in a
				// cookie value; for example "a b" becomes "a+b", and readers must decode it.
				String name = URLEncoder.encode(loginUser.getUserName(), "UTF-8"); 
				Cookie userNameCookie = new Cookie(loginService.getCookieNameForLoginUserName(), name);
				userNameCookie.setMaxAge(-1);
				userNameCookie.setPath("/");
		
				Cookie userOrgCodeCookie = new Cookie(loginService.getCookieNameForLoginUserOrgCode(), loginUser.getOrgCode());
				userOrgCodeCookie.setMaxAge(-1);
				userOrgCodeCookie.setPath("/");
				
				// Cookies are written only after a token is obtained, so a token failure leaves
				// the browser without login cookies.
				ExRequestUtils.setCookie(request, response, loginUserCookie);
				ExRequestUtils.setCookie(request, response, tokenCookie);
				ExRequestUtils.setCookie(request, response, userNameCookie);
				ExRequestUtils.setCookie(request, response, userOrgCodeCookie);
				ExRequestUtils.setCookie(request, response, contextPathCookie);
			}
			else 
				resultMap = ExStringUtils.buildResultMessage(50001, "登录失败，密码不正确");
		}
		catch(Exception ex) {
			resultMap = ExStringUtils.buildResultMessage(-1, "登录出错," + ex.getMessage());
			log.error(ex.getMessage(), ex);
		}
		
		return resultMap;
	}
	
	/**
	 * 处理APP验证用户TOKEN的请求,若TOKEN有效时，返回TOKEN 对应的用户信息数据，无效时返回空值。
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "令牌校验", value = { "/login/token/verify" }, produces = "application/json", method = { RequestMethod.POST })
	public Object verifyToken(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// This handler accepts only POST, unlike the other endpoints, which also take GET.
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		log.debug("输入参数:" + paramMap);
		Map resultMap = new HashMap();
		
		
		//验签模块
		String appId = (String)paramMap.get("appId");
		String sign = (String)paramMap.get("sign");
		// The app key is looked up from appId before verifying, and a failed check returns 16801
		// before tokenInfo is read.
		String appKey = loginService.findAppKey(appId);
		String nonce = String.valueOf(paramMap.get("nonce"));
		String time  = String.valueOf(paramMap.get("time"));
		
		//验证你的签名
		if(!loginService.verifyDataSign(sign, appId, appKey, nonce, time)) {
			resultMap = ExStringUtils.buildResultMessage(16801, "数据验签失败");
			return resultMap;
		}
		

		String userIP =null;
		String token  =null;
		JSONObject userTokenMap = null;
		//有的是HASH格式，有的是JSON字符串格式
		try {
			// tokenInfo may arrive as a parsed JSONObject or as JSON text. A String fails this
			// cast with ClassCastException, and the catch then parses the text instead. An absent
			// value casts to null.
			userTokenMap  = (JSONObject)paramMap.get("tokenInfo");
		}
		catch(Exception ex) {
			userTokenMap  = JSON.parseObject((String)paramMap.get("tokenInfo")); 
		}
		
		// A null tokenInfo leads to code 1302, with the whole parameter map echoed in the message.
		if(userTokenMap != null) {
			token  = userTokenMap.getString("token");
			userIP = userTokenMap.getString("userIP");
			String extraData = (String)paramMap.get("extraData");
			

			// Code 1301 means tokenInfo was present but had no token field.
			if(token == null) {
				resultMap.put("resultCode", 1301);
				resultMap.put("resultMsg", "缺少USER TOKEN");
				return resultMap;
			}
			
			// The user data returned as JSON text becomes the whole response. A null result leaves
			// the empty map, so an invalid token answers {} rather than an error code.
			String jsonText = loginService.verifyToken(token, userIP, extraData);
			if(jsonText != null)
				resultMap = JSON.parseObject(jsonText);
		}
		else {
			log.error("错误参数:" + paramMap);
			
			resultMap.put("resultCode", 1302);
			resultMap.put("resultMsg", "错误的参数:" + paramMap);
		}
		
		return resultMap;
	}
	

	/**
	 * 从全局令牌列表中,删除TOKEN
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "删除令牌", value = { "/login/token/remove" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object removeToken(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		log.debug("输入参数:" + paramMap);
		Map resultMap = new HashMap();
		
		//验签模块
		String appId = (String)paramMap.get("appId");
		String sign = (String)paramMap.get("sign");
		String appKey = loginService.findAppKey(appId);
		String nonce = String.valueOf(paramMap.get("nonce"));
		String time  = String.valueOf(paramMap.get("time"));
		
		//验证你的签名
		if(!loginService.verifyDataSign(sign, appId, appKey, nonce, time)) {
			resultMap = ExStringUtils.buildResultMessage(16801, "数据验签失败");
			return resultMap;
		}
		

		String loginUserId =null;
		String userToken  =null;
		JSONObject userTokenMap = null;
	
		try {
			// tokenInfo is read the same way as in verifyToken: either a JSONObject or JSON text
			// parsed after the cast fails.
			userTokenMap  = (JSONObject)paramMap.get("tokenInfo");
		}
		catch(Exception ex) {
			userTokenMap  = JSON.parseObject((String)paramMap.get("tokenInfo")); 
		}
		
		if(userTokenMap != null) {
			userToken  = userTokenMap.getString("token"); 
			// loginUserId is optional and is passed to removeUserToken as it is, even when null;
			// only the token is required.
			loginUserId = userTokenMap.getString("loginUserId");
		
			if(userToken == null) {
				resultMap.put("resultCode", 1301);
				resultMap.put("resultMsg", "缺少USER TOKEN");
				return resultMap;
			}
		
			// Codes 0 and -1 mirror the boolean from removeUserToken.
			boolean result =  loginService.removeUserToken(loginUserId, userToken);
			
			if(result) {
				resultMap.put("resultCode", 0);
				resultMap.put("resultMsg", "清除TOKEN成功");
			}
			else {
				resultMap.put("resultCode", -1);
				resultMap.put("resultMsg", "清除TOKEN失败");
			}
		}
		else {
			log.error("错误参数:" + paramMap);
			
			resultMap.put("resultCode", 1302);
			resultMap.put("resultMsg", "错误的参数:" + paramMap);
		}
		
		return resultMap;
	}
	
	
	
	
	
	/**
	 * oauth2  authorize
	 * 返回固定的授权码和id_token
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(name = "oauth2授权", value = { "/oauth2/authorize" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object processOauthAuthorize(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map paramMap = ExRequestUtils.buildParametersMap(request);
		// Request parameters are only logged here; the response does not depend on them.
		log.debug("输入参数:" + paramMap);
		Map resultMap = new HashMap();
			
			resultMap.put("code", "12345");
			resultMap.put("id_token", "xxxxx");
		
		
		
		return resultMap;
	}
	

	/**
	 * Exchanges an authorization code by POSTing code, client_id and client_secret as a form to
	 * the URL set in sso.token.url. The same pair is also sent as HTTP Basic credentials. It
	 * returns the provider's JSON re-serialized as a string, or an error message string.
	 */
	@RequestMapping(name = "oauth2令牌信息", value = { "/oauth2/token" }, produces = "application/json", method = { RequestMethod.POST, RequestMethod.GET })
	public Object processOauthToken(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String userData = null;
		// The client is created before the try so that finally can close it whether the exchange
		// succeeds or throws.
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			Map paramMap = ExRequestUtils.buildParametersMap(request);
			log.debug("输入参数:" + paramMap);
			String code      = (String)paramMap.get("code");
			
			String requestUrl=GlobalConfig.getConfigValue("sso.token.url");
			
			// 设置参数
			HttpPost post = new HttpPost(requestUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("code", code));
			
			String appId = "YOUR_APP_ID";
			String appKey = "YOUR_APP_KEY";
			params.add(new BasicNameValuePair("client_id", appId));
			params.add(new BasicNameValuePair("client_secret", appKey));
		
			post.setEntity(new UrlEncodedFormEntity(params));
			
			// 设置消息头
			post.addHeader("Authorization", "Basic " + ExDigestUtils.base64Encode(appId + ":" + appKey));
			HttpResponse tokenResponse = client.execute(post);
			String result = EntityUtils.toString(tokenResponse.getEntity());
			// Only a non-empty body starting with "{" is parsed as JSON. Any other body, such as
			// an HTML error page, is logged with the app id and URL and left unparsed.
			if(result != null && result.length() > 0 && result.startsWith("{")) {
				JSONObject jsonResult = JSON.parseObject(result);
				log.debug("验证TOKEN的结果="+ jsonResult);
				if(jsonResult == null) {
					log.error("appId="+ appId);
					log.error("responseText=" + result);
					log.error("requestUrl=" + requestUrl);
				}
				// The parsed object is serialized back to text, so the caller gets the provider's
				// fields as one JSON string.
				userData =  jsonResult.toJSONString();
			}
			else {
				log.error("appId="+ appId);
				log.error("responseText=" + result);
				log.error("requestUrl=" + requestUrl);
			}
		}
		catch(Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		finally {
			client.close();
		}
		// a failed exchange answers an error, not an empty body
		if(userData == null) {
			// Unlike the other handlers, this one returns a String, so the error map is serialized
			// here to keep the body JSON.
			userData = JSON.toJSONString(ExStringUtils.buildResultMessage(-1, "令牌获取出错"));
		}
		return userData;
	}
	
}
