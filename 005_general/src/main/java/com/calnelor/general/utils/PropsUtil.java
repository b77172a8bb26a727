/*
 * Loads properties resources from the classpath as UTF-8 and caches each parsed file by path in a
 * concurrent map shared by all callers. getString reads a key through the cache, loading on a
 * miss; get performs the load under the class lock and caches only successful results. A failed
 * load either yields an empty Properties when ignoreException is set, or is logged and rethrown as
 * RuntimeException.
 */
package com.calnelor.general.utils;

import com.google.common.collect.Maps;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数文件读取工具
 */
public final class PropsUtil {

    private static final Logger log = LoggerFactory.getLogger(PropsUtil.class);

    /**
     * 完成解析的properties文件
     */
    private static final Map<String, Properties> PROPERTIES_MAP = Maps.newConcurrentMap();

    /**
     * 获取配置项
     *
     * @param propertiesPath 属性文件路径
     * @param key            属性名称
     * @return
     */
    public static String getString(final String propertiesPath, final String key) {
        return getString(propertiesPath, key, "");
    }

    /**
     * 获取配置项
     *
     * @param propertiesPath 属性文件路径
     * @param key            属性名称
     * @param defaultValue   默认值
     * @return
     */
    public static String getString(final String propertiesPath, final String key, final String defaultValue) {
        return getString(propertiesPath, key, defaultValue, true);
    }

    /**
     * 获取配置项
     *
     * @param propertiesPath
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(final String propertiesPath, final String key, final String defaultValue, boolean ignoreException) {
        // The path is looked up without its leading "/"; a path cached with it is reached through
        // get below.
        Properties properties = PROPERTIES_MAP.get(StringUtils.removeStart(propertiesPath, "/"));
        if (properties == null) {
            properties = get(propertiesPath, ignoreException);
        }

        // get never returns null, substituting an empty Properties, so a missing file or a missing
        // key both give defaultValue.
        return Optional.ofNullable(properties).map(p -> p.getProperty(key, defaultValue)).orElse(defaultValue);
    }

    /**
     * 加载配置项
     *
     * @param path
     * @return
     */
    public static Properties get(final String path) {
        return get(path, true);
    }

    /**
     * 加载配置项
     *
     * @param path
     * @return
     */
    public static Properties get(final String path, boolean ignoreException) {
        Properties properties = PROPERTIES_MAP.get(path);
        if (properties != null) {
            return properties;
        }

        // The class lock serialises loads. A failed load is not cached, so each later call for
        // that path loads again and gets a fresh empty Properties.
        synchronized (PropsUtil.class) {
            properties = load(path, ignoreException);
            // put's previous value is ignored, so the freshly loaded instance is stored and
            // returned even when it replaces one.
            return Optional.ofNullable(properties).map(p -> PROPERTIES_MAP.put(path, p) != null ? p : p).orElseGet(Properties::new);
        }
    }


    private static Properties load(final String propertiesPath, boolean ignoreException) {
        final Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // A missing resource yields a null stream, which makes the reader constructor throw,
            // so it lands in the same catch as a read error.
            inputStream = getResourceAsStream(propertiesPath);
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // With ignoreException the failure is swallowed without logging, and null signals it
            // to get.
            if (ignoreException) {
                return null;
            }
            log.error("", e);
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        return properties;
    }

    public static InputStream getResourceAsStream(final String resource) {
        // The context class loader is tried first; on null, PropsUtil's own class resolves the
        // name, where a leading "/" means the classpath root and otherwise the name is relative to
        // this package.
        final InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        return null == inputStream ? PropsUtil.class.getResourceAsStream(resource) : inputStream;
    }

    private PropsUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
