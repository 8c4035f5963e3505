/*
 * Exchanges an OAuth2 authorization code for a token at a token server chosen per request. The
 * server name comes from the tokenServerName cookie or else the request parameter, and is appended
 * to the environment keys token.appId, token.appKey, token.grant_type, token.server.url and
 * token.path.code to load that server's settings. The code and redirect_uri are posted as a form
 * with HTTP Basic client credentials, and the response body is parsed as JSON and returned; if
 * either URL property is missing, an empty string is returned.
 */
package com.peldevia.common.controller;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExDigestUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * oauth2 令牌获取
 *
 */
@RestController
@RequestMapping("/api")
public class YgnetLoginController {
	protected final Logger log = LoggerFactory.getLogger(YgnetLoginController.class);

	@Autowired
	private Environment environment;

	// 用授权码向配置的令牌服务换取令牌
	@RequestMapping(name="oauth2令牌信息",value = "/oauth2/token/{ssoType}", produces = "application/json",method = {RequestMethod.POST,RequestMethod.GET})
	public Object processOauthToken(HttpServletRequest request,HttpServletResponse response,@PathVariable String ssoType) throws IOException {
		Map paramMap= ExRequestUtils.buildParametersMap(request);
		log.debug("输入参数:"+paramMap);
		String appName= ExRequestUtils.getCookieValue(request,"tokenServerName");
		// A missing or empty cookie falls back to the tokenServerName request parameter.
		if(appName ==null || "".equals(appName)){
			appName=(String)paramMap.get("tokenServerName");
		}

		String client_id = environment.getProperty("token.appId."+appName);
		String client_secret = environment.getProperty("token.appKey."+appName);
		String grant_type =  environment.getProperty("token.grant_type."+appName);
		String tokenUrl = environment.getProperty("token.server.url."+appName);
		String codePath = environment.getProperty("token.path.code."+appName);
		// If either property is missing, the concatenation yields text containing "null"; the URL
		// is used only after both are checked to be non-null below.
		String proxyUrl = tokenUrl + codePath;

		String redirect_uri = (String)paramMap.get("redirect_uri");
		String code = (String)paramMap.get("code");
		// 创建httpclient对象
		CloseableHttpClient client = HttpClients.createDefault();
		if(tokenUrl!=null && codePath!=null)
		{
			HttpPost post = new HttpPost(proxyUrl);
			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("grant_type", grant_type));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("redirect_uri", redirect_uri));
			post.setEntity(new UrlEncodedFormEntity(params));
			// The Basic credential is the Base64 encoding of "client_id:client_secret".
			String authorization= ExDigestUtils.base64Encode(client_id+":"+client_secret);
			log.info("proxyUrl:"+proxyUrl+",code:"+code+",redirect_uri:"+redirect_uri+",client_id:"+client_id);
			post.addHeader("Authorization","Basic "+authorization);
			// An IOException from the request propagates to the caller.
			HttpResponse tokenResponse =  client.execute(post);
			int scode = tokenResponse.getStatusLine().getStatusCode();
			// The status code is only logged; the body is parsed whatever the status, so an error
			// body from the token server is returned to the client as well.
			String respText = EntityUtils.toString(tokenResponse.getEntity());
			client.close();
			log.info("token response status:"+scode);
			if(respText !=null)
			{
			 // fastjson returns an object or array depending on the text; a body that is not JSON
			 // makes parse throw.
			 return JSONObject.parse(respText);
			}
		}
		// Reached when tokenUrl or codePath is not configured, or when the response body was null.
		client.close();
		return "";
	}



}
