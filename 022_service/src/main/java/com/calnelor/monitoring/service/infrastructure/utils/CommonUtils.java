/*
 * Joins string lists into one delimited string and splits such strings back, giving null for empty
 * or blank input.
 */
package com.calnelor.monitoring.service.infrastructure.utils;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class CommonUtils {

    /**
     * For example ["a","b"] with "," gives "a,b".
     */
    public static String join(List<String> values, CharSequence delimiter) {
        return CollectionUtils.isEmpty(values) ? null : String.join(delimiter, values);
    }

    /**
     * StringUtils.split drops empty tokens, so "1,,2" with "," passes just two tokens to mapper.
     */
    public static <T> List<T> split(String str, String separator, Function<Object, ? extends T> mapper) {
        return StringUtils.isBlank(str) ? null :
                Stream.of(StringUtils.split(str, separator)).map(mapper).collect(Collectors.toList());
    }

    private CommonUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
