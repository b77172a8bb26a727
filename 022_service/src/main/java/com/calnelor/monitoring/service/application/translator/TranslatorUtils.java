/*
 * Holds static mapping helpers that the mapper selects by name; asJson turns a string map into
 * JSON text.
 */
package com.calnelor.monitoring.service.application.translator;

import com.calnelor.general.utils.json.JsonUtil;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.mapstruct.Named;

public final class TranslatorUtils {

    @Named("asJson")
    public static String asJson(Map<String, String> map) {
        // Null and empty maps both give null.
        if (MapUtils.isEmpty(map)) {
            return null;
        }
        return JsonUtil.toJsonString(map);
    }

    private TranslatorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
