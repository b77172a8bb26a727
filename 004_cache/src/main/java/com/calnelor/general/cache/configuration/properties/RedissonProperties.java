/*
 * Holds the Redis connection settings bound under REDIS_PREFIX_KEY. Defaults are port 6379,
 * database 0, a pool of 64 connections with 10 kept idle, and a 3000 ms timeout. Sentinel nodes
 * and the master name apply when host is empty.
 */
package com.calnelor.general.cache.configuration.properties;

import static com.calnelor.general.cache.contants.ConfigConstants.REDIS_PREFIX_KEY;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * redis 连接配置：host 非空时单机模式，否则哨兵模式
 */
@ConfigurationProperties(prefix = REDIS_PREFIX_KEY)
@Data
public class RedissonProperties {

    /**
     * 是否启用 redis
     */
    private boolean enable;

    /**
     * 应用id，作为 key 的前缀
     */
    private String appId;

    private String host;

    private int port = 6379;

    private String password;

    /**
     * Database index; the int default is 0.
     */
    private int database;

    private int connectionPoolSize = 64;

    private int connectionMinimumIdleSize = 10;

    /**
     * 连接及命令超时时间（毫秒）
     */
    private int timeout = 3000;

    /**
     * 哨兵节点，逗号分隔的 host:port
     */
    private String sentinelNodes;

    private String sentinelMaster;
}
