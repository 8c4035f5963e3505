/*
 * Builds query pieces as plain maps and posts JSON query text to a Druid broker over HTTP, parsing
 * the reply into a list. The filter builders return nested maps with type, dimension, value or
 * values and fields keys, shaped like broker filter JSON, which can be put into a query and
 * serialised; getTemplate loads a JSON query skeleton from the classpath to fill in. The broker
 * URL is injected by Spring into a static field, so the one-argument sendQueryCmd and
 * execTopNQuery need the bean to exist first, while the two-argument form takes any URL.
 */
package com.peldevia.common.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExHttpClientUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DruidHelper {

    protected static final Logger log = LoggerFactory.getLogger(DruidHelper.class);

    /**
     * Static so the static query methods can reach it; null until Spring calls the setter below
     * with druid.broker.url.
     */
    private static String brokerServiceUrl;

    @Value("${druid.broker.url}")
    public void setBrokerServiceUrl(String brokerServiceUrl) {
        this.brokerServiceUrl = brokerServiceUrl;
    }

    /**
     * Renders two dates as one interval string of the form yyyy-MM-dd/yyyy-MM-dd, first date
     * first; the time of day is dropped.
     */
    public static String formatDateInterval(Date date1, Date date2) {
        return ExDateUtils.format(date1, "yyyy-MM-dd") + "/" + ExDateUtils.format(date2, "yyyy-MM-dd");
    }

    /**
     * Single-value filter: the value is stored under the key value.
     */
    public static Map buildFilter(String type, String dimension, String value) {
        Map field = new HashMap<>();
        field.put("type", type);
        field.put("dimension", dimension);
        field.put("value", value);
        return field;
    }

    /**
     * Multi-value form: the list goes under values rather than value, so the type passed should be
     * one that reads values.
     */
    public static Map buildFilter(String type, String dimension, List values) {
        Map field = new HashMap<>();
        field.put("type", type);
        field.put("dimension", dimension);
        field.put("values", values);
        return field;
    }

    /**
     * Same as the list form but with an array under values; JSON serialisation writes both as a
     * JSON array.
     */
    public static Map buildFilter(String type, String dimension, String[] values) {
        Map field = new HashMap<>();
        field.put("type", type);
        field.put("dimension", dimension);
        field.put("values", values);
        return field;
    }

    /**
     * Search filter: the operator becomes the type of a nested query map with the value beside it,
     * so operator contains and value ABC give {type:search, dimension:..., query:{type:contains,
     * value:ABC}}.
     */
    public static Map buildSearchFilter(String dimension, String operator, String value) {
        Map field = new HashMap<>();
        field.put("type", "search");
        field.put("dimension", dimension);
        Map queryMap = new HashMap<>();
        queryMap.put("type", operator);
        queryMap.put("value", value);
        field.put("query", queryMap);
        return field;
    }

    /**
     * Range filter; lower and upper are stored as strings and alphaNumeric is stored as given.
     */
    public static Map buildBoundFilter(String dimension, String lower, String upper, boolean alphaNumeric) {
        Map field = new HashMap<>();
        field.put("type", "bound");
        field.put("dimension", dimension);
        field.put("lower", lower);
        field.put("upper", upper);
        field.put("alphaNumeric", alphaNumeric);
        return field;
    }

    /**
     * The varargs array is stored as is under fields, so calling with no filters gives an and node
     * with no fields.
     */
    public static Map and(Map... fields) {
        Map filterMap = new HashMap<>();
        filterMap.put("type", "and");
        filterMap.put("fields", fields);
        return filterMap;
    }

    public static Map or(Map... fields) {
        Map filterMap = new HashMap<>();
        filterMap.put("type", "or");
        filterMap.put("fields", fields);
        return filterMap;
    }

    /**
     * List form of or, for filters gathered at run time.
     */
    public static Map or(List fields) {
        Map filterMap = new HashMap<>();
        filterMap.put("type", "or");
        filterMap.put("fields", fields);
        return filterMap;
    }

    /**
     * Negation holds one filter under the singular key field, not fields.
     */
    public static Map not(Map field) {
        Map filterMap = new HashMap<>();
        filterMap.put("type", "not");
        filterMap.put("field", field);
        return filterMap;
    }

    public static JSONObject getTemplate(String templateFile) {
        JSONObject jsonTemplate = new JSONObject();
        // Templates are read from the classpath under /template/. A missing file or a read
        // failure yields an empty JSONObject, never null; the stream is closed either way.
        try (InputStream input = DruidHelper.class.getResourceAsStream("/template/" + templateFile)) {
            if (input != null) {
                String text = IOUtils.toString(input, "UTF-8");
                jsonTemplate = JSON.parseObject(text);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return jsonTemplate;
    }

    /**
     * Sends to the injected broker URL, so the setter must have run.
     */
    public static List sendQueryCmd(String jsonParams) {
        return sendQueryCmd(brokerServiceUrl, jsonParams);
    }

    /**
     * Never returns null: any exception, null reply or non-array reply leaves the empty list
     * created here.
     */
    public static List sendQueryCmd(String serviceUrl, String jsonParams) {
        List resultList = new ArrayList();
        try {
            log.debug("输入参数:" + jsonParams);
            long t1 = System.currentTimeMillis();
            // Posts jsonParams as the request body and waits for the reply text.
            String respText = ExHttpClientUtils.doPostJSON(serviceUrl, jsonParams);
            if (respText != null) {
                log.debug("输出结果:" + respText);
                // Only a body that starts with [ and ends with ] and is longer than three
                // characters is parsed, so [] or [ ] counts as no data and is only logged as a
                // warning.
                if (respText.startsWith("[") && respText.endsWith("]") && respText.length() > 3) {
                    resultList = JSON.parseArray(respText);
                } else {
                    log.warn("没有返回数据(" + respText + ")");
                }
            } else {
                log.error("unknow error");
            }
            // Elapsed milliseconds are logged on every path that does not throw.
            log.info("查询耗时:" + (System.currentTimeMillis() - t1));
        } catch (Exception ex) {
            log.error("{}", ex);
        }
        return resultList;
    }

    public static List execTopNQuery(String jsonParams) {
        List resultList = sendQueryCmd(brokerServiceUrl, jsonParams);
        // Returns null, not an empty list, when there are no rows, so callers must check for null;
        // otherwise the result array inside the first row, which must be a JSON object, is
        // returned.
        if (resultList != null && resultList.size() != 0) {
            JSONObject firstRow = (JSONObject) resultList.get(0);
            return firstRow.getJSONArray("result");
        } else
            return null;
    }

}
