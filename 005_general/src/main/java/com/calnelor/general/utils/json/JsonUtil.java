/*
 * Wraps one shared, statically configured Jackson ObjectMapper behind static helpers that turn
 * objects into JSON text and parse text back into objects, lists and maps. The static block runs
 * before any helper can be called. It makes reading lenient (unquoted field names, single quotes,
 * unknown properties ignored), makes writing skip null fields, and adds Optional and java.time
 * support. The reading and writing helpers catch Jackson errors and log them, returning null, an
 * empty map, false or a Left instead of throwing.
 */
package com.calnelor.general.utils.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.vavr.control.Either;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json工具类
 */
public final class JsonUtil {

    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Shared by every caller and thread; setSerializationInclusion reconfigures it in place.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // 序列化空对象时不报错
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

        // 允许字段名不带引号
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

        // 允许使用单引号
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

        // 忽略json字符串中不识别的属性
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        // 序列化时忽略值为null的字段
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // 支持java 8 Optional 等类型
        mapper.registerModule(new Jdk8Module())
            .registerModule(new JavaTimeModule());
    }

    /**
     * Changes the shared mapper, so the rule applies to every later toJsonString call from any
     * caller; for example, Include.ALWAYS makes null fields appear again.
     */
    public static void setSerializationInclusion(JsonInclude.Include incl) {
        mapper.setSerializationInclusion(incl);
    }

    /**
     * A String is returned unchanged rather than quoted, so "abc" yields abc and not "abc"; a
     * write failure is logged and gives null.
     */
    public static String toJsonString(Object obj) {
        /**
         * 忽略字符串
         */
        if (obj instanceof String) {
            return (String) obj;
        }

        String result = null;
        try {
            result = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            log.error("toJsonString error", e);
        }
        return result;
    }

    /**
     * Delegates to parseObjectEither, so the failure is logged there and turns into null here.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        Either<Exception, T> result = parseObjectEither(json, clazz);
        return result.getOrNull();
    }

    public static <T> Either<Exception, T> parseObjectEither(String json, Class<T> clazz) {
        Either<Exception, T> result;
        try {
            // Any exception, including one caused by malformed text, is caught and becomes a Left
            // holding it.
            result = Either.right(mapper.readValue(json, clazz));
        } catch (Exception e) {
            log.error("parseObject error", e);
            result = Either.left(e);
        }

        return result;
    }

    /**
     * A TypeReference keeps generic element types such as List of a bean, which a plain Class
     * cannot; any failure gives null.
     */
    public static <T> T parseObject(String content, TypeReference<T> target) {
        T result = null ;
        try {
            result = mapper.readValue(content, target);
        } catch (Exception e) {
            log.error("parseObject error", e);
        }
        return result;
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {

        List<T> result = null;
        try {
            // Builds a List type with clazz elements so entries become clazz instances; malformed
            // JSON gives null here, while toMap gives an empty map.
            result = mapper.readValue(json,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            log.error("parseArray error", e);
        }

        return result;

    }

    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClazz, Class<V> valueClazz) {
        // Empty text or a missing key or value class returns an empty map without parsing.
        if (StringUtils.isEmpty(json)
                || keyClazz == null
                || valueClazz == null) {
            return Collections.emptyMap();
        }

        Map<K, V> result = Collections.emptyMap();

        try {
            result = mapper.readValue(json,
                    mapper.getTypeFactory().constructParametricType(Map.class, keyClazz, valueClazz));
        } catch (JsonProcessingException e) {
            log.error("toMap error", e);
        }

        return result;
    }

    /**
     * K and V are not used; the result is always String keys to Object values.
     */
    public static <K, V> Map<String, Object> toMap(String json) {
        return toMap(json, String.class, Object.class);
    }

    public static boolean isValid(String jsonString) {
        // Blank text such as "  " is rejected before parsing; readTree accepts any JSON value, so
        // "123" counts as valid.
        if (StringUtils.isBlank(jsonString)) {
            return false;
        }
        try {
            mapper.readTree(jsonString);
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private JsonUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
