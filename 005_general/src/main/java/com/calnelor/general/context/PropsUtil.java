/*
 * Loads .properties resources as UTF-8 and caches each successfully loaded set by path in a static
 * concurrent map. getString checks the cache, loads on a miss through get, and falls back to a
 * default when the file or key is absent. get reads the cache without a lock and loads under the
 * class lock. load resolves the resource first through the thread's context class loader, then
 * through this class.
 */
package com.calnelor.general.context;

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
 * 匹配配置文件转化为 Properties, 并以 Map 形式维护在内存中
 */
public final class PropsUtil {

    private static final Logger log = LoggerFactory.getLogger(PropsUtil.class);

    /**
     * A concurrent map, read outside the lock in get while puts happen under it.
     */
    private static final Map<String, Properties> PROPERTIES_MAP = Maps.newConcurrentMap();

    public static String getString(final String propertiesPath, final String key) {
        // Uses an empty string as the default for a missing key.
        return getString(propertiesPath, key, "");
    }

    public static String getString(final String propertiesPath, final String key, final String defaultValue) {
        // Exceptions are ignored by default, so a missing or unreadable file yields the default
        // instead of throwing.
        return getString(propertiesPath, key, defaultValue, true);
    }

    public static String getString(final String propertiesPath, final String key, final String defaultValue, final boolean ignoreException) {
        // The path is looked up without its leading "/"; on a miss it falls through to get.
        Properties properties = PROPERTIES_MAP.get(StringUtils.removeStart(propertiesPath, "/"));

        if (properties == null) {
            // get caches under the path exactly as given, so "/app.properties" is stored with its
            // slash and found later by get's own lookup.
            properties = get(propertiesPath, ignoreException);
        }

        // getProperty returns defaultValue when the key is absent.
        return Optional.ofNullable(properties)
                .map(p -> p.getProperty(key, defaultValue))
                .orElse(defaultValue);
    }

    public static Properties get(final String path) {
        return get(path, true);
    }

    public static Properties get(final String path, final boolean ignoreException) {
        // This is the lock-free fast path for paths that are already cached.
        Properties properties = PROPERTIES_MAP.get(path);

        if (properties != null) {
            return properties;
        }

        // The cache is not rechecked inside the lock, so threads that miss together each load the
        // file, and the last put wins.
        synchronized (PropsUtil.class) {

            // load returns null only when ignoreException is true.
            properties = load(path, ignoreException);

            // A failed load is not cached, and the caller gets a new empty Properties, so the next
            // call tries to load again.
            return Optional.ofNullable(properties)
                    .map(p -> {
                        PROPERTIES_MAP.put(path, p);
                        return p;
                    }).orElseGet(Properties::new);
        }

    }

    public static InputStream getResourceAsStream(final String resource) {
        final InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        // Class.getResourceAsStream treats a leading "/" as the classpath root and otherwise
        // resolves the name relative to this class's package.
        return null == inputStream ? PropsUtil.class.getResourceAsStream(resource) : inputStream;
    }

    private static Properties load(final String propertiesPath, final boolean ignoreException) {
        final Properties properties = new Properties();
        InputStream inputStream = null;
        try {

            inputStream = PropsUtil.getResourceAsStream(propertiesPath);
            // A missing resource leaves inputStream null, so the InputStreamReader constructor
            // throws and the catch below handles it like a read error.
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } catch (final Exception e) {
            if (ignoreException) {
                return null;
            }
            log.error("", e);
            // When exceptions are not ignored, the failure is logged and rethrown unchecked.
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    // The stream is closed on every path, and any failure to close is ignored.
                    inputStream.close();
                } catch (final Exception e) {
                }
            }
        }

        return properties;
    }

    private PropsUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
