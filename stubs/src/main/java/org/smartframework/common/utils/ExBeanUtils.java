/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.smartframework.common.OperationException;

/**
 * Copies between beans and maps.
 */
public final class ExBeanUtils {

    private ExBeanUtils() {
    }

    /** Sets each writable property of the bean from the map entry of the same name, converting it. */
    public static void copyTo(Object bean, Map map, boolean ignoreNull) {
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(bean)) {
            String name = descriptor.getName();
            if (descriptor.getWriteMethod() == null || !map.containsKey(name)) {
                continue;
            }
            Object value = map.get(name);
            if (value == null && ignoreNull) {
                continue;
            }
            try {
                BeanUtils.copyProperty(bean, name, value);
            } catch (Exception e) {
                throw new OperationException(e);
            }
        }
    }

    /** The bean's readable properties as a map. */
    public static Map describeBean(Object bean) {
        Map map = new HashMap();
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(bean)) {
            if (descriptor.getReadMethod() == null || "class".equals(descriptor.getName())) {
                continue;
            }
            try {
                map.put(descriptor.getName(), descriptor.getReadMethod().invoke(bean));
            } catch (Exception e) {
                throw new OperationException(e);
            }
        }
        return map;
    }
}
