/*
 * Turns stored code values into display names by looking each one up, under a fixed code category,
 * in a VehicleCodeService bean. Spring first injects code.cache through the setter, then
 * afterPropertiesSet uses it to choose the bean by name and stores it in a static field, so the
 * static getters give real names only after this component has been initialised. A getter that
 * uses the service skips blank input, calls getCodeValue with its category and the code, and
 * returns an empty string for blank input or when the call throws. getFxlxmc answers from two
 * fixed codes without the service, and getXzqh also strips the name it gets down to Chinese
 * characters.
 */
package com.peldevia.common.tools;

import com.peldevia.common.service.VehicleCodeService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExStringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 代码管理工具类。
 */
@Component
public class CodeTools implements InitializingBean {

    // 号牌种类
    private static final String DMLB_HPZL = "030107";
    // 号牌颜色
    private static final String DMLB_HPYS = "031001";
    // 布控大类
    private static final String DMLB_BKDL = "120019";
    // 布控类别
    private static final String DMLB_BKLB = "120005";
    // 接警状态
    private static final String DMLB_JLZT = "120002";
    // 布控险种
    private static final String DMLB_BKXZ = "120021";
    // 布控级别
    private static final String DMLB_BKJB = "120020";
    // 城市
    private static final String DMLB_CITY = "105000";
    // 车身颜色
    private static final String DMLB_CSYS = "030108";
    // 车辆类型
    private static final String DMLB_CLLX = "030104";
    // 设备状态
    private static final String DMLB_SBZT = "140015";
    // 是否联接
    private static final String DMLB_SFLJ = "130032";
    // 轨迹类型
    private static final String DMLB_GJLX = "200006";
    // 车辆状态
    private static final String DMLB_JDC_ZT = "030117";
    // 研判情况
    private static final String DMLB_YCQK = "200007";
    // 布控申请类型
    private static final String DMLB_BKSQLX = "200010";
    // 布控业务状态
    private static final String DMLB_BKYWZT = "120008";
    // 布控审核审批结果
    private static final String DMLB_BKSHSPJG = "190002";
    // 布控类型
    private static final String DMLB_BKLX = "200011";
    // 布控服务类型
    private static final String DMLB_BKFWLX = "120004";
    // 布控驳回原安
    private static final String DMLB_BJYA = "130022";
    // 研判出库类型
    private static final String DMLB_CKLX = "200012";
    // 设备审批
    private static final String DMLB_SQSB = "190001";
    // 所属机构
    private static final String DMLB_QSJG = "103000";
    /**
     * Category code passed by getXzqh, the administrative-division lookup.
     */
    private static final String DMLB_XZQH = "000033";
    /**
     * Category code passed by getCzqk.
     */
    private static final String DMLB_CZQK = "200013";
    // 研判类型
    private static final String DMLB_YCLX = "200009";
    // 反向类型
    private static final String DMLB_FXLX = "155001";
    // 驾驶证状态
    private static final String DMLB_JSZZT = DMLB_JDC_ZT;

    /**
     * Shared by every getter that calls the service and null until afterPropertiesSet finds the
     * bean; if that lookup fails it stays null, each call on it then throws inside the getter's
     * try, and the getter returns an empty string.
     */
    private static VehicleCodeService codeService = null;// 实际使用的代码类型

    private static Logger logger = LoggerFactory.getLogger(CodeTools.class);
    /**
     * Holds the raw code.cache property; it is read only by afterPropertiesSet.
     */
    private static String codeCache;

    /**
     * Spring calls this setter with the code.cache property before it calls afterPropertiesSet,
     * which is the order the bean choice below relies on.
     */
    @Value("${code.cache}")
    public void setCodeCache(String codeCache) {
        this.codeCache = codeCache;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A null or empty property falls back to jdbc; a value made only of spaces is kept,
        // because StringTools.isEmpty tests for exactly the empty string.
        String codeCacheName = StringTools.isEmpty(codeCache, "jdbc");
        logger.debug("读取属性文件中的code.cache=" + codeCacheName);
        String sufBeanName = "";
        try {
            // The name is lower-cased before its first letter is raised, so code.cache=JDBC and
            // code.cache=jdbc both give the suffix Jdbc and the bean name vehicleCodeServiceJdbc.
            sufBeanName = ExStringUtils.firstCharToUpper(codeCacheName.toLowerCase());
            logger.debug("beanName=" + sufBeanName);
            // Looks the bean up by that name and by the VehicleCodeService type; a missing bean
            // ends in the catch below.
            codeService = ApplicationContextTools.getBean("vehicleCodeService" + sufBeanName, VehicleCodeService.class);
        } catch (Exception e) {
            // The error is logged but not rethrown, so startup goes on with codeService still null
            // and every service-backed getter then returns an empty string.
            logger.error("读取属性文件中的code.cache值找不到对应的Bean");
            e.printStackTrace();
        }
    }

    /**
     * 反向类型
     *
     * @param fxCode
     * @return
     */
    public static String getFxlxMc(String fxCode) {
        String result = "";

        // Blank input returns before the service is touched; here the check sits outside the try,
        // unlike the other getters, with the same outcome.
        if (StringUtils.isBlank(fxCode))
            return result;
        try {
            // Looks the code up under the reverse-type category; getFxlxmc further down differs
            // from this method's name only in the case of one letter, yet answers from two fixed
            // codes with no lookup.
            result = codeService.getCodeValue(DMLB_FXLX, fxCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plate-type name for a code; blank input and a failed lookup both give an empty string, so an
     * empty result can mean either.
     */
    public static String getHpzlmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_HPZL, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getHpysEnglish(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Asks the service for the field named dmsm2 of the plate-colour entry, rather
                // than what the two-argument getCodeValue returns, as getHpysmc uses.
                result = codeService.getCodeValue(DMLB_HPYS, dmz, "dmsm2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same lookup as the one-argument getHpysEnglish, but the caller names the field to return;
     * passing dmsm2 gives the same result as that overload.
     */
    public static String getHpysEnglish(String dmz, String returnField) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_HPYS, dmz, returnField);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Plate-colour lookup through the two-argument getCodeValue.
     */
    public static String getHpysmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_HPYS, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Makes the same getCodeValue call as getHpysmc, so both return the same name for the same
     * code.
     */
    public static String getHpys(String dmz, int pos) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_HPYS, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BKDL; a null or blank dmz returns an empty string without calling the
     * service.
     */
    public static String getBkdlmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKDL, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BKLB, with the same skip-blank and empty-on-exception rules as the getters
     * above.
     */
    public static String getBklbmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKLB, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_JLZT.
     */
    public static String getJlztmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_JLZT, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BKXZ.
     */
    public static String getBkxzmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKXZ, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lookup under DMLB_BKJB.
     */
    public static String getBkjbmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKJB, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * City name under DMLB_CITY; unlike getXzqh the name is returned without filtering.
     */
    public static String getCity(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_CITY, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Body-colour lookup under DMLB_CSYS.
     */
    public static String getCsysmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_CSYS, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Vehicle-type lookup under DMLB_CLLX.
     */
    public static String getCllxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_CLLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Answers without the code service: 1 gives 上行, 2 gives 下行, and anything else, null included,
     * gives an empty string, since the constant sits on the left of equals.
     */
    public static String getFxlxmc(String dmz) {
        String result = "";

        if ("1".equals(dmz)) {
            result = "上行";
        } else if ("2".equals(dmz)) {
            result = "下行";
        }
        return result;
    }

    /**
     * Device-status lookup under DMLB_SBZT.
     */
    public static String getSbztmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_SBZT, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_YCQK.
     */
    public static String getYcqkmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_YCQK, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_SFLJ.
     */
    public static String getSflj(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_SFLJ, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 轨迹类型
     *
     * @param dmz
     * @return
     */
    public static String getGjlxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Trajectory-type lookup under DMLB_GJLX.
                result = codeService.getCodeValue(DMLB_GJLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 车辆状态
     *
     * @param dmz
     * @return
     */
    public static String getJdcztmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // DMLB_JSZZT is set to this same category, so getJdcztmc and getJszzt return the
                // same name for the same code.
                result = codeService.getCodeValue(DMLB_JDC_ZT, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BKSQLX.
     */
    public static String getBksqlxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKSQLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BKYWZT.
     */
    public static String getBkywztmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BKYWZT, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 布控审核审批结果
     *
     * @param dmz
     * @return
     */
    public static String getBkshspjgmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Lookup under DMLB_BKSHSPJG.
                result = codeService.getCodeValue(DMLB_BKSHSPJG, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 布控类型
     *
     * @param dmz String
     */
    public static String getBklxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Lookup under DMLB_BKLX.
                result = codeService.getCodeValue(DMLB_BKLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 布控服务类型
     *
     * @param dmz String
     */
    public static String getBkfwlxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Lookup under DMLB_BKFWLX.
                result = codeService.getCodeValue(DMLB_BKFWLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_BJYA.
     */
    public static String getBjyamc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_BJYA, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 研判出库类型
     *
     * @param dmz String
     */
    public static String getCklxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Lookup under DMLB_CKLX.
                result = codeService.getCodeValue(DMLB_CKLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_SQSB.
     */
    public static String getSqsbmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_SQSB, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lookup under DMLB_YCLX.
     */
    public static String getYclxmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_YCLX, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses DMLB_QSJG, the constant whose comment labels it 所属机构.
     */
    public static String getSsjgmc(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                result = codeService.getCodeValue(DMLB_QSJG, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取行政区划名称
     *
     * @param dmz
     * @return
     */
    public static String getXzqh(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Administrative-division name under DMLB_XZQH.
                result = codeService.getCodeValue(DMLB_XZQH, dmz);
            }
            if (ExStringUtils.isNotBlank(result)) {
                // 只保留汉字
                result = result.replaceAll("[^\u4e00-\u9fa5]", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getCzqk(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Lookup under DMLB_CZQK.
                result = codeService.getCodeValue(DMLB_CZQK, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 驾驶证状态
     *
     * @param dmz
     * @return
     */
    public static String getJszzt(String dmz) {
        String result = "";
        try {
            if (ExStringUtils.isNotBlank(dmz)) {
                // Goes through DMLB_JSZZT, which points at the vehicle-status category, so a
                // licence-status code is resolved in the same category as getJdcztmc.
                result = codeService.getCodeValue(DMLB_JSZZT, dmz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
