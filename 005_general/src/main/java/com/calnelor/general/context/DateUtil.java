/*
 * Converts between date strings, epoch milliseconds, Date and LocalDateTime. Conversions from
 * epoch milliseconds use a fixed UTC+8 offset, while SimpleDateFormat parsing and formatting use
 * the JVM default zone. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.calnelor.general.context;

import com.calnelor.general.context.exception.BusinessException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 常用时间处理工具类
 */
public class DateUtil {

    // 日期类型
    public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";

    // 月份类型
    public static final String DATE_FORMAT_YYYYMM = "yyyyMM";

    // 时间类型
    private static final String TIME_FORMAT_CHINA = "yyyy年MM月dd日HH时mm分ss秒";

    public static LocalDateTime getLocalDateTime(String applyDate, String format) {
        try {
            // Null or blank input returns null before any parsing.
            if (!StringUtils.isNotBlank(applyDate)) {
                return null;
            }

            Date date = new SimpleDateFormat(format).parse(applyDate);
            return GeneralUtil.asLocalDateTime(date.getTime());
        } catch (ParseException ex) {
            // Unparseable text becomes a BusinessException carrying the parser's message, whereas
            // getDate returns null for the same input.
            throw new BusinessException(ex.getMessage());
        }
    }

    public static Date getDate(String applyDate, String format) {
        try {
            if (!StringUtils.isNotBlank(applyDate)) {
                return null;
            }

            return new SimpleDateFormat(format).parse(applyDate);
        } catch (ParseException ex) {
            // Blank and malformed input both give null here, so a caller cannot tell them apart.
            return null;
        }
    }

    /**
     * 返回 yyyy年MM月dd日HH时mm分ss秒 格式的时间
     */
    public static String getTimeNormalChinaStr(Date date) {
        DateFormat fmt = new SimpleDateFormat(TIME_FORMAT_CHINA);
        return fmt.format(date);
    }

    public static LocalDateTime toLocalDateTime(Long timestamp) {
        // For example, timestamp 0 gives 1970-01-01T08:00. A null timestamp throws
        // NullPointerException when it is unboxed.
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
    }

    public static Date toDate(Long timestamp) {
        // Moving the instant into a zone and back does not change it, so the result holds the same
        // millisecond value as the timestamp.
        return Date.from(Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toInstant());
    }

    public static Date plusHours(int hours) {
        // LocalDateTime.now() reads the JVM default zone, and asDate then reads that wall-clock
        // value as UTC+8.
        return GeneralUtil.asDate(LocalDateTime.now().plusHours(hours));
    }
}
