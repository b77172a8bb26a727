/*
 * Gathers shared conversion helpers. Null-passing converters parse an Object's toString into
 * numbers or booleans. Epoch-millisecond, LocalDateTime, Date and LocalDate conversions all use a
 * fixed UTC+8 offset. The host name and address are resolved once, when the class loads, and kept
 * in static fields for the getters.
 */
package com.calnelor.general.context;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 常用逻辑处理工具类
 */
public final class GeneralUtil {


    private static final Logger log = LoggerFactory.getLogger(GeneralUtil.class);

    /**
     * 当前实例 Hostname
     */
    private static String hostname;

    /**
     * 当前实例 IpAddress
     */
    private static String hostAddress;

    static {
        // This block runs once at class load. A failed lookup sets both fields to "UNKNOWN" and
        // still lets the class load.
        try {
            final InetAddress address = InetAddress.getLocalHost();
            hostname = address.getHostName();
            hostAddress = address.getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("Failed to get the hostname of current instance.", e);
            hostname = "UNKNOWN";
            hostAddress = "UNKNOWN";
        }
    }

    /**
     * The suffix match ignores case: ("a.PDF", ".pdf") stays "a.PDF", while ("a", ".pdf") gives
     * "a.pdf". Blank values pass through unchanged.
     */
    public static String mergeIfNotExist(String value, String suffix) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        return Optional.of(value).map(v -> StringUtils.endsWithIgnoreCase(value, suffix) ? value : value + suffix).orElse(value);
    }

    public static String asString(final InputStream is) {
        try {
            // Reads the whole stream as UTF-8 and does not close it, so the caller keeps ownership
            // of the stream.
            return CharStreams.toString(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("", e);
            // A read failure is logged and returns null instead of throwing.
            return null;
        }

    }

    @Deprecated
    public static String trimEnd(String value, final String suffix) {
        // Strips every repeated suffix: ("abcc", "c") gives "ab". The suffix must be non-empty,
        // because an empty suffix always matches while removing nothing.
        while (StringUtils.endsWith(value, suffix)) {
            value = StringUtils.substring(value, 0, value.length() - suffix.length());
        }
        return value;
    }

    public static Integer defaultIfNull(final Object value, final Integer defaultValue) {
        // A non-null value is parsed from its toString, so "1.0" or "abc" throws
        // NumberFormatException.
        return null == value ? defaultValue : Integer.valueOf(value.toString());
    }

    public static Boolean defaultIfNull(final Object value, final Boolean defaultValue) {
        // Boolean.valueOf yields true only for "true" in any case; every other string gives false.
        return null == value ? defaultValue : Boolean.valueOf(value.toString());
    }

    public static String asString(final Object value) {
        return null == value ? null : String.valueOf(value.toString());
    }

    public static Long asLong(final Object value) {
        return null == value ? null : Long.valueOf(value.toString());
    }

    public static Integer asInteger(final Object value) {
        return null == value ? null : Integer.valueOf(value.toString());
    }

    public static BigDecimal asBigDecimal(final Object value) {
        return null == value ? null : new BigDecimal(value.toString());
    }

    /**
     * to timestamp
     */
    public static Long asTimestamp(final LocalDateTime localDateTime) {
        // For example, 1970-01-01T08:00 becomes 0, since the offset is fixed at UTC+8.
        return localDateTime == null ? null : localDateTime.toInstant(ZoneOffset.ofHours(8)).toEpochMilli();
    }

    public static LocalDateTime asLocalDateTime(final Long timestamp) {
        return null == timestamp ? null : Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
    }

    public static Date asDate(final long timestamp) {
        // The long is boxed into the Long overload of asLocalDateTime, which never returns null
        // here.
        return asDate(GeneralUtil.asLocalDateTime(timestamp));
    }

    public static Date asDate(final LocalDateTime localDateTime) {
        // A null localDateTime throws NullPointerException.
        return Date.from(localDateTime.atZone(ZoneOffset.ofHours(8)).toInstant());
    }

    public static LocalDate asLocalDate(final Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneOffset.ofHours(8)).toLocalDate();
    }

    public static LocalDate asLocalDate(final long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDate();
    }

    /**
     * 获取当前实例 Hostname
     */
    public static String getHostname() {
        return hostname;
    }

    /**
     * 获取当前实例 IpAddress
     */
    public static String getHostAddress() {
        return hostAddress;
    }

    private GeneralUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
