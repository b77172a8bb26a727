/*
 * Parses, formats and shifts dates, converting between epoch millis and wall-clock time at a fixed
 * UTC+8 offset, partly through GeneralUtil's converters. Parsing comes in two flavours:
 * getLocalDateTime raises BusinessException on bad text, while getDate returns null.
 */
package com.calnelor.general.utils;

import com.calnelor.general.utils.exception.BusinessException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtil {

    /**
     * 日期格式转换成yyyyMMdd
     */
    public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
    public static final String DATE_FORMAT_YYYYMM = "yyyyMM";
    private final static String TIME_FORMAT_CHINA = "yyyy年MM月dd日HH时mm分ss秒";


    /**
     * 日期字符串转换LocalDateTime
     *
     * @param date
     * @param format
     * @return
     */
    public static LocalDateTime getLocalDateTime(String date, String format) {
        // Blank input short-circuits to null before parsing. The parse uses the JVM default zone,
        // and the resulting epoch millis are then read as wall-clock time at UTC+8.
        try {
            if (!StringUtils.isNotBlank(date)) {
                return null;
            }
            return GeneralUtil.asLocalDateTime(new SimpleDateFormat(format).parse(date).getTime());
        } catch (ParseException e) {
            throw new BusinessException(e.getMessage());
        }
    }

    /**
     * 日期字符串转换Date
     *
     * @param date
     * @param format
     * @return
     */
    public static Date getDate(String date, String format) {
        // Same blank rule as getLocalDateTime, but unparsable text yields null instead of an
        // exception.
        try {
            if (!StringUtils.isNotBlank(date)) {
                return null;
            }
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 正常日期格式格式化
     *
     * @param date
     * @return
     */
    public static String getTimeNormalChinaStr(Date date) {
        // A new formatter per call, because SimpleDateFormat holds mutable state and cannot be
        // shared between threads.
        DateFormat fmt = new SimpleDateFormat(TIME_FORMAT_CHINA);
        return fmt.format(date);
    }

    /**
     * A null timestamp fails when unboxed, whereas GeneralUtil.asLocalDateTime returns null for
     * it.
     */
    public static LocalDateTime toLocalDateTime(Long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
    }

    public static Date toDate(Long timestamp) {
        // The zone round trip leaves the instant unchanged, so the result marks the same moment as
        // the timestamp.
        return Date.from(Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toInstant());
    }

    public static Date plusHours(int hours){
        // LocalDateTime.now() reads the JVM default zone, while asDate interprets the shifted
        // value at UTC+8.
        return GeneralUtil.asDate(LocalDateTime.now().plusHours(hours));
    }
}
