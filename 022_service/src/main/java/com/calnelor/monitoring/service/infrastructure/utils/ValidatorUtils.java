/*
 * Static guards that throw a BusinessException with the message and format arguments when their
 * condition holds, and return normally otherwise, so callers write them as one-line checks.
 */
package com.calnelor.monitoring.service.infrastructure.utils;

import com.calnelor.general.utils.exception.BusinessException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 验证工具类.
 */
public final class ValidatorUtils {

    public static void isBlank(String str, String errorMessage, Object ...objects) {
        if (StringUtils.isBlank(str)) {
            alert(errorMessage, objects);
        }
    }

    /**
     * A null map counts as empty and throws.
     */
    public static void isEmpty(Map map, String errorMessage, Object ...objects) {
        if (MapUtils.isEmpty(map)) {
            alert(errorMessage, objects);
        }
    }

    /**
     * The reverse of isEmpty: it throws when the collection has elements, and null or empty
     * passes.
     */
    public static void isNotEmpty(Collection collection, String errorMessage, Object ...objects) {
        if (CollectionUtils.isNotEmpty(collection)) {
            alert(errorMessage, objects);
        }
    }

    public static void isEmpty(Collection collection, String errorMessage, Object ...objects) {
        if (CollectionUtils.isEmpty(collection)) {
            alert(errorMessage, objects);
        }
    }

    public static void isNull(Object object, String errorMessage, Object ...objects) {
        if (null == object) {
            alert(errorMessage, objects);
        }
    }

    /**
     * The reverse of isNull: it throws when the object is present.
     */
    public static void isNotNull(Object object, String errorMessage, Object ...objects) {
        if (null != object) {
            alert(errorMessage, objects);
        }
    }


    /**
     * The condition states the failure case, so true throws.
     */
    public static void validate(boolean condition, String errorMessage, Object ...objects) {
        if (condition) {
            alert(errorMessage, objects);
        }
    }

    /**
     * Always throws, so no caller code after it runs.
     */
    public static void alert(String errorMessage, Object ...objects) {
        throw new BusinessException(errorMessage, objects);
    }

    private ValidatorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
