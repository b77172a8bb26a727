/*
 * Converts a JavaBean into a map through JavaBeans introspection. Each readable property except
 * class is read through its getter and keyed by its camel-case name converted to the chosen case
 * format, or by a CopyAlias on the matching field. Each value can then pass through an optional
 * handler. The short overload uses lower_underscore keys with aliases on.
 */
package com.calnelor.general.utils.copier;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;
import com.google.common.collect.Maps;
import com.calnelor.general.utils.ReflectUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象复制的工具类
 */
public final class CopyUtil {

    private static final Logger log = LoggerFactory.getLogger(CopyUtil.class);

    public static Map<String, Object> beanToMap(Object object, Function<Object, Object> valueCastHandler) {
        // For example, a property userName becomes the key user_name unless its field carries an
        // alias.
        return beanToMap(object, CaseFormat.LOWER_UNDERSCORE, true, valueCastHandler);
    }

    /**
     * 将javaBean转换成Map
     * @param object javaBean
     * @return Map对象
     */
    public static Map<String, Object> beanToMap(Object object, CaseFormat caseFormat, boolean supportAlias, Function<Object, Object> valueCastHandler) {
        //驼峰转成目标格式
        Converter<String, String> converter = CaseFormat.LOWER_CAMEL.converterTo(caseFormat);
        Map<String, Object> target = Maps.newHashMap();
        try {
            // Introspection also lists inherited properties; a null object fails here, and that
            // failure is logged and rethrown.
            BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                String key = propertyDescriptor.getName();
                if (key.compareToIgnoreCase("class") == 0) {
                    //剔除Class对象
                    continue;
                }
                Method getter = propertyDescriptor.getReadMethod();
                // A property with no getter is stored with a null value.
                Object value = getter != null ? getter.invoke(object) : null;
                String aliasKey = converter.convert(key);
                if (supportAlias) {
                    // The field is looked up by the property name, so an alias only takes effect
                    // when such a field is found.
                    Field field = ReflectUtil.getAllDeclareFieldByCache(object.getClass(), key);
                    if (null != field) {
                        CopyAlias alias = field.getAnnotation(CopyAlias.class);
                        if (null != alias) {
                            aliasKey = alias.value();
                        }
                    }
                }
                // The handler also receives null values, so it must accept them.
                if (null != valueCastHandler) {
                    value = valueCastHandler.apply(value);
                }
                // When two properties yield the same key, the later one in descriptor order
                // overwrites the earlier.
                target.put(aliasKey, value);
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown, so callers never take a partially filled map.
            log.error("", e);
            throw new IllegalStateException(e);
        }
        return target;
    }

    /**
     * 设置私有的构造函数，防止被实例化
     */
    private CopyUtil() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
