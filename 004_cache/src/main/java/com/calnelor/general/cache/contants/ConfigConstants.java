/*
 * Property keys that gate the cache configuration, such as xforce.gen-tool.redis.enable, plus the
 * deployment environment read once from the env system property.
 */
package com.calnelor.general.cache.contants;

/**
 * @ClassName ConfigConstants
 */
public class ConfigConstants {

    public static final String CONF_PREFIX = "xforce.gen-tool";

    public static final String REDIS_PREFIX_KEY = CONF_PREFIX + ".redis";

    public static final String ENABLE_KEY = "enable";

    /**
     * 部署环境，由启动参数 -Denv 指定
     */
    public static final String ENV = System.getProperty("env");

}
