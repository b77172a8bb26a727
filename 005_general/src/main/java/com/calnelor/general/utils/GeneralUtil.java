/*
 * Collects converters: number and string parsing with null or default fallbacks, epoch-millis and
 * date conversions at UTC+8, a diff-based highlighter for two strings, stream reading and set
 * checks. Besides the logger, the only shared state is the local hostname and address, resolved
 * once when the class loads. The time converters all use the same +8 offset in both directions, so
 * asTimestamp(asLocalDateTime(t)) returns t.
 */
package com.calnelor.general.utils;

import com.google.common.io.CharStreams;
import com.calnelor.general.utils.consumer.Consumer2;

import io.vavr.Tuple;
import io.vavr.Tuple2;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用工具类扩展
 */
public final class GeneralUtil {

    private static final Logger log = LoggerFactory.getLogger(GeneralUtil.class);

    /**
     * Set only by the static initializer, and "UNKNOWN" when the local host cannot be resolved.
     */
    private static String hostname;
    private static String hostAddress;

    static {
        try {
            // Resolved once at class load, so later host changes are not seen by the getters.
            final InetAddress address = InetAddress.getLocalHost();
            hostname = address.getHostName();
            hostAddress = address.getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("Failed to get the hostname of current instance.", e);
            hostname = "UNKNOWN";
            hostAddress = "UNKNOWN";
        }
    }

    // 两个字符串进行html高亮比较
    private static final String DIFF_HIGH_LIGHT_FORMAT = "<flag>%s</flag>";

    /**
     *  两个字符串进行html高亮比较
     * @param str1
     * @param str2
     * @return tuple1: 标*，tuple2: 标红
     */
    public static Tuple2<String, String> compareAndHighLight(final String str1, final String str2) {
        return compareAndHighLight(str1, str2, null);
    }

    /**
     *  两个字符串进行html高亮比较
     * @param str1
     * @param str2
     * @param ignoreList 忽略的文本列表
     * @return tuple1: 标*，tuple2: 标红
     */
    public static Tuple2<String, String> compareAndHighLight(final String str1, final String str2, final List<String> ignoreList) {
        // Null inputs diff as empty strings. EQUAL runs go to both outputs, DELETE runs only to
        // the first and INSERT runs only to the second, wrapped in the flag tag. Example: runs
        // EQUAL "ab", DELETE "c", INSERT "d" yield ("ab<flag>c</flag>", "ab<flag>d</flag>").
        final DiffMatchPatch dmp = new DiffMatchPatch();
        final LinkedList<DiffMatchPatch.Diff> diffList = dmp.diff_main(Objects.isNull(str1) ? "" : str1, Objects.isNull(str2) ? "" : str2);

        final StringBuilder str1Sb = new StringBuilder();
        final StringBuilder str2Sb = new StringBuilder();

        final Consumer2<DiffMatchPatch.Diff, StringBuilder> ignoreHighLight = (x, str) -> {
            // A run stays untagged only when its whole text equals an ignore-list entry; a partial
            // match is still tagged.
            if (CollectionUtils.isNotEmpty(ignoreList) && ignoreList.contains(x.text)) {
                str.append(x.text);
            } else {
                str.append(String.format(DIFF_HIGH_LIGHT_FORMAT, x.text));
            }
        };

        diffList.forEach(x -> {
            switch (x.operation) {
                case EQUAL:
                    str1Sb.append(x.text);
                    str2Sb.append(x.text);
                    break;
                case DELETE:
                    ignoreHighLight.accept(x,str1Sb);
                    break;
                case INSERT:
                    ignoreHighLight.accept(x,str2Sb);
                    break;
                default:
                    break;
            }
        });
        return Tuple.of(str1Sb.toString(), str2Sb.toString());
    }

    public static String mergeIfNotExist(String value, String suffix) {
        // Blank values are returned as is. The suffix check ignores case: ("a.PDF", ".pdf") stays
        // "a.PDF", while ("a", ".pdf") gives "a.pdf".
        if (StringUtils.isBlank(value)) {
            return value;
        }

        return Optional
                .of(value)
                .map(v -> StringUtils.endsWithIgnoreCase(value, suffix) ? value : value + suffix)
                .orElse(value);
    }

    public static String asString(InputStream is) {
        try {
            // Reads the whole stream as UTF-8; CharStreams does not close it, so the caller keeps
            // ownership. An IOException is logged and yields null.
            return CharStreams.toString(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("", e);
            return null;
        }
    }

    /**
     * @param value
     * @param suffix
     * @return
     * @deprecated use {@link StringUtils#removeEnd(String, String)} instead
     */
    @Deprecated
    public static String trimEnd(String value, String suffix) {
        // Loops, so repeated suffixes are all removed: ("a.txt.txt", ".txt") gives "a", whereas
        // removeEnd strips one. An empty suffix ends the loop at once.
        while (StringUtils.isNotEmpty(suffix) && StringUtils.endsWith(value, suffix)) {
            value = StringUtils.substring(value, 0, value.length() - suffix.length());
        }
        return value;
    }

    public static Integer defaultIfNull(final Object value, Integer defaultValue) {
        // Non-numeric text throws NumberFormatException rather than falling back to the default.
        return null == value ? defaultValue : Integer.valueOf(value.toString());
    }

    public static Boolean defaultIfNull(final Object value, Boolean defaultValue) {
        // Any non-null value other than "true" in some letter case gives false.
        return null == value ? defaultValue : Boolean.valueOf(value.toString());
    }

    public static String asString(final Object value) {
        return null == value ? null : String.valueOf(value.toString());
    }

    public static Long asLong(final Object value) {
        if (null == value) {
            return null;
        }

        try {
            // Unparsable text, such as "1.5" or a number outside the long range, yields null.
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer asInteger(final Object value) {
        if (null == value) {
            return null;
        }

        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer asInteger(final Object value, Integer defaultValue) {
        // Blank text and unparsable text both give the default; valueOf does not trim, so " 5"
        // also gives the default.
        if (Objects.isNull(value) || StringUtils.isBlank(value.toString())) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static BigDecimal asBigDecimal(final Object value) {
        // Text that is not a decimal number throws NumberFormatException.
        return null == value ? null : new BigDecimal(value.toString());
    }

    public static Long asTimestamp(final LocalDateTime localDateTime) {
        return localDateTime == null ? null : localDateTime.toInstant(ZoneOffset.ofHours(+8)).toEpochMilli();
    }

    public static LocalDateTime asLocalDateTime(Long timestamp) {
        return null == timestamp ? null : Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
    }

    public static Date asDate(long timestamp) {
        return asDate(asLocalDateTime(timestamp));
    }

    public static Date asDate(LocalDateTime localDateTime) {
        // The LocalDateTime is read as UTC+8 wall-clock time; e.g. 1970-01-01T08:00 maps to epoch
        // millis 0.
        return Date.from(localDateTime.atZone(ZoneOffset.ofHours(8)).toInstant());
    }

    public static LocalDate asLocalDate(Date date) {
        // The calendar date is the one at UTC+8, so an instant at 20:00 UTC falls on the next day.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneOffset.ofHours(8)).toLocalDate();
    }

    public static LocalDate asLocalDate(long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDate();
    }

    public static String getHostname() {
        return hostname;
    }

    public static String getHostAddress() {
        return hostAddress;
    }

    /**
     * 返回集合包含Long 返回true ，集合为空或者集合不包含Long 返回false
     *
     * @param sets
     * @param value
     * @return
     */
    public static boolean contains(Set<Long> sets, Long value) {
        // A null set counts as containing nothing, so notContains returns true for it.
        return null != sets && sets.contains(value);
    }

    /**
     * 返回集合包含Long 返回false ，集合为空或者集合不包含Long 返回true
     *
     * @param sets
     * @param value
     * @return
     */
    public static boolean notContains(Set<Long> sets, Long value) {
        return !contains(sets, value);
    }


    /**
     * 字符串转换
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static String toStringValue(Object value, String defaultValue) {
        // Only null and the empty string fall back; a blank string like " " is returned unchanged.
        return value != null && !"".equals(value) ? String.valueOf(value) : defaultValue;
    }

    /**
     * 字符串转Integer
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static Integer toIntValue(Object value, Integer defaultValue) {
        // Null and values whose text is empty take the default; other text must be an integer or
        // valueOf throws NumberFormatException.
        if (null == value || StringUtils.isEmpty(String.valueOf(value))) {
            return defaultValue;
        }
        return Integer.valueOf(value.toString());
    }

    /**
     * 字符串转BigDecimal
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static BigDecimal toBigDecimalValue(Object value, BigDecimal defaultValue) {
        // Unlike toIntValue, only a value equal to the empty String falls back; other non-numeric
        // text throws from the BigDecimal constructor.
        return value != null && !"".equals(value) ? new BigDecimal(value.toString()) : defaultValue;
    }


    /**
     * 字符串转Long
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static Long toLongValue(Object value, Long defaultValue) {
        // Same rule as toIntValue, parsed as a Long.
        if (null == value || StringUtils.isEmpty(String.valueOf(value))) {
            return defaultValue;
        }
        return Long.valueOf(value.toString());
    }

    private GeneralUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
