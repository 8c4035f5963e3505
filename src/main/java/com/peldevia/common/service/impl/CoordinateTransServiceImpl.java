/*
 * Converts one x/y coordinate pair through an HTTP GET to a configured conversion API and returns
 * the converted pair in a case-insensitive map under jd and wd. Settings come from properties and
 * get defaults after injection; transAddress checks the input and builds the URL, and
 * resolveCoordinate parses the JSON reply.
 */
package com.peldevia.common.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.peldevia.common.service.CoordinateTransService;
import com.peldevia.common.tools.StringTools;

import java.util.Collections;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExHttpClientUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("coordinateTransService")
public class CoordinateTransServiceImpl implements CoordinateTransService {

	private Logger log = LoggerFactory.getLogger(CoordinateTransServiceImpl.class);

	@Value("${coordinateTransAPI:}")
	private String coordinateTransAPI;
	@Value("${secretKey:}")
	private String secretKey;
	@Value("${from_to:}")
	private String from_to;

	// runs once the settings are injected, so a missing or empty one takes its default
	@PostConstruct
	public void applyDefaults() {
		// The default base URL ends with a question mark, so transAddress appends the coords
		// parameter directly after it.
		this.coordinateTransAPI = StringTools.isEmpty(this.coordinateTransAPI, "http://api.map.baidu.com/geoconv/v1/?");
		this.secretKey = StringTools.isEmpty(this.secretKey, "YOUR_BAIDU_AK");
		this.from_to = StringTools.isEmpty(this.from_to, "from=1&to=5");
	}

	@Override
	public Map<String, String> transAddress(String x, String y) throws Exception {
		String url;
		String requestResult = StringUtils.EMPTY;
		try {
			// Blank input or the text null in either argument returns an empty map rather than the
			// zero pair.
			if (StringUtils.isEmpty(x) || StringUtils.isEmpty(y) || "null".equalsIgnoreCase(y) || "null".equalsIgnoreCase(x)) {
				return Collections.emptyMap();
			}
			// Non-numeric input throws here and is caught, so it ends as jd=0, wd=0; x=200 instead
			// returns an empty map without any request.
			if (Double.parseDouble(x) > 180.0 || Double.parseDouble(y) > 180.0) {
				this.log.info("同步经度纬度数据不符合规范,忽略!经度:{},纬度:{}", x, y);
				return Collections.emptyMap();
			}
			url = this.coordinateTransAPI + "coords=" + x + "," + y + "&" + this.from_to + "&" + "ak=" + this.secretKey;
			requestResult = ExHttpClientUtils.doGet(url);
		} catch (Exception e) {
			this.log.error("调用转换服务经度纬度数据失败!", e);
		}
		return resolveCoordinate(requestResult);
	}

	private Map resolveCoordinate(String requestResult) {
		Map resultMap = new CaseInsensitiveMap();

		if (StringUtils.isNotBlank(requestResult)) {
			Map map = (Map) JSON.parse(requestResult);
			String status = String.valueOf(map.get("status"));
			// A missing status becomes the string null via valueOf and, like any status other than
			// 0, falls through to the zero pair.
			if (!("0".equals(status))) {
				this.log.error("调用转换服务经度纬度数据失败!");
			} else {
				JSONArray jsonArr = (JSONArray) map.get("result");
				// Only the first result entry is read, matching the single pair that was sent.
				Map coordMap = (Map) jsonArr.get(0);
				resultMap.put("jd", String.valueOf(coordMap.get("x")));
				resultMap.put("wd", String.valueOf(coordMap.get("y")));
				return resultMap;
			}
		}
		resultMap.put("jd", "0");
		resultMap.put("wd", "0");
		return resultMap;
	}
}
