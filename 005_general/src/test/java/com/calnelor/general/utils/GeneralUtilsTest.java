/*
 * Tests for the general utilities: lenient JSON parsing and printing, diff highlighting, numeric
 * and file-name conversions, time conversion at a UTC+8 offset, enum lookup, classpath properties,
 * bean-to-map copying, the timing aspect and the JsonSource provider. Each test pins concrete
 * inputs to concrete outputs.
 */
package com.calnelor.general.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.general.utils.aop.AspectContext;
import com.calnelor.general.utils.aop.aspects.TimeIntervalAspect;
import com.calnelor.general.utils.copier.CopyAlias;
import com.calnelor.general.utils.copier.CopyUtil;
import com.calnelor.general.utils.enums.AppInfoEnum;
import com.calnelor.general.utils.json.JsonUtil;
import com.calnelor.general.utils.junit5.JsonSource;

import io.vavr.Tuple;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;

class GeneralUtilsTest {

    /**
     * Fixture bean: netAmount carries CopyAlias "amt", which beanToMap uses as its key in place of
     * the snake_case name.
     */
    public static class Bean {
        private String taxAmount;
        @CopyAlias("amt")
        private String netAmount;

        public String getTaxAmount() {
            return taxAmount;
        }

        public void setTaxAmount(String taxAmount) {
            this.taxAmount = taxAmount;
        }

        public String getNetAmount() {
            return netAmount;
        }

        public void setNetAmount(String netAmount) {
            this.netAmount = netAmount;
        }
    }

    /**
     * Enum with a private int code, A being 1 and B being 2, used for lookup by code.
     */
    enum Coded {
        A(1), B(2);
        private final int code;

        Coded(int code) {
            this.code = code;
        }
    }

    @Test
    void jsonRoundTripIsLenientAndReportsFailures() {
        // Unquoted keys, single quotes and an unknown property are all accepted; the unknown value
        // is dropped and the null netAmount is left out when printing.
        Bean bean = JsonUtil.parseObject("{taxAmount:'1.00', unknown: 3}", Bean.class);
        assertEquals("1.00", bean.getTaxAmount());
        assertEquals("{\"taxAmount\":\"1.00\"}", JsonUtil.toJsonString(bean));
        // Malformed input comes back as a Left rather than an exception, and toMap gives an empty
        // map for non-JSON text.
        assertTrue(JsonUtil.parseObjectEither("[", Bean.class).isLeft());
        assertEquals(Map.of(), JsonUtil.toMap("not json"));
    }

    @Test
    void conversionsAndHighLight() {
        // Differing parts are wrapped in flag tags on both sides; with "c" in the ignore list the
        // deleted c stays unmarked while the inserted "de" is marked.
        assertEquals(Tuple.of("ab<flag>c</flag>", "ab<flag>d</flag>"), GeneralUtil.compareAndHighLight("abc", "abd"));
        assertEquals(Tuple.of("abc", "ab<flag>de</flag>"), GeneralUtil.compareAndHighLight("abc", "abde", List.of("c")));
        // Epoch millisecond zero corresponds to 08:00 local time, so the conversion uses a UTC+8
        // offset.
        assertEquals(0L, GeneralUtil.asTimestamp(LocalDateTime.of(1970, 1, 1, 8, 0)));
        assertNull(GeneralUtil.asLong("x"));
        // Blank text falls back to the default 7, while unparsable "x" above gives null.
        assertEquals(7, GeneralUtil.asInteger(" ", 7));
        // The suffix is found case-insensitively so ".txt" is not appended again; toLowerCase
        // keeps the check independent of which case is kept.
        assertEquals("file.txt", GeneralUtil.mergeIfNotExist("file.TXT", ".txt").toLowerCase());
    }

    @Test
    void datesParseAtUtcPlusEight() {
        assertEquals(LocalDateTime.of(1970, 1, 1, 8, 0), DateUtil.toLocalDateTime(0L));
        // Unparsable or blank text gives null instead of throwing.
        assertNull(DateUtil.getDate("abc", DateUtil.DATE_FORMAT_YYYYMMDD));
        assertNull(DateUtil.getLocalDateTime(" ", DateUtil.DATE_FORMAT_YYYYMMDD));
        assertNotNull(DateUtil.getLocalDateTime("20240101", DateUtil.DATE_FORMAT_YYYYMMDD));
    }

    @Test
    void enumLookupByCodeAndValue() {
        assertEquals(Coded.B, EnumUtil.fromCode(Coded.class, 2));
        // Code 9 matches no constant, so the supplied default A is returned.
        assertEquals(Coded.A, EnumUtil.fromCode(Coded.class, 9, Coded.A));
        assertEquals(AppInfoEnum.VERIFY, AppInfoEnum.fromValue("phoenix-invoice-verify-service"));
    }

    @Test
    void classpathPropertiesAndAppIdentity() {
        assertEquals("general-tool", PropsUtil.getString(AppInfoEnum.APP_PATH, "app.id"));
        // A missing properties file yields the given default "d".
        assertEquals("d", PropsUtil.getString("/missing.properties", "k", "d"));
        assertEquals(AppInfoEnum.GENERAL_TOOL, AppInfoEnum.appInfo());
        assertEquals("工具包", AppInfoEnum.appName());
    }

    @Test
    void beanToMapUsesSnakeCaseAndAliases() {
        Bean bean = new Bean();
        bean.setTaxAmount("1");
        bean.setNetAmount("2");
        assertEquals(Map.of("tax_amount", "1", "amt", "2"), CopyUtil.beanToMap(bean, v -> v));
    }

    @Test
    void timeIntervalAspectTimesAllButObjectMethods() throws Exception {
        TimeIntervalAspect aspect = new TimeIntervalAspect();
        AspectContext context = new AspectContext();
        // A method declared on Object is not timed, so the stopwatch stays unset; a List method
        // starts it and after stops it.
        assertTrue(aspect.before(this, Object.class.getMethod("toString"), new Object[0], context));
        assertNull(context.getStopwatch());
        assertTrue(aspect.before(this, List.class.getMethod("size"), new Object[0], context));
        assertTrue(aspect.after(this, List.class.getMethod("size"), new Object[0], context, 1));
        assertTrue(!context.getStopwatch().isRunning());
    }

    @ParameterizedTest
    @JsonSource("[{'taxAmount':'1'},{'taxAmount':'2'}]")
    void jsonSourceGivesOneArgumentPerElement(JSONObject argument) {
        assertTrue(Arrays.asList("1", "2").contains(argument.getString("taxAmount")));
    }
}
