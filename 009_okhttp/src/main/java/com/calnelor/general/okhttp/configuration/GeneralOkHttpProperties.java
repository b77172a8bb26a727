/*
 * Holds the pool and timeout settings that GeneralOkHttpAutoConfiguration reads. The pool fields
 * bind from configuration under the prefix and default to 200 idle connections kept for 900
 * seconds. The three timeouts are final, so Lombok generates only getters for them and each stays
 * at 10,000 ms.
 */
package com.calnelor.general.okhttp.configuration;

import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xforce.gen-tool.okhttp")
@Data
public class GeneralOkHttpProperties {
    public static final int DEFAULT_MAX_CONNECTIONS = 200;
    public static final long DEFAULT_TIME_TO_LIVE = 900L;
    public static final TimeUnit DEFAULT_TIME_TO_LIVE_UNIT = TimeUnit.SECONDS;

    private int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private long timeToLive = DEFAULT_TIME_TO_LIVE;
    private TimeUnit timeToLiveUnit = DEFAULT_TIME_TO_LIVE_UNIT;


    /**
     * 连接超时时间
     */
    private final Integer connectTimeoutMills = 10 * 1000;
    /**
     * 读取超时时间
     */
    private final Integer readTimeoutMills = 10 * 1000;
    /**
     * 写入超时时间
     */
    private final Integer writeTimeoutMills = 10 * 1000;
}
