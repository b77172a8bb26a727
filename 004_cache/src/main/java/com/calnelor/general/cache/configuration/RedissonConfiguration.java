/*
 * Builds the RedissonClient bean, but only when the enable flag under the cache's Redis property
 * prefix is "true", and imports RedisServiceImpl so the service is registered alongside it. The
 * client is set up from the bound RedissonProperties in one of two modes. A non-blank host selects
 * a single-server connection. Otherwise sentinel mode is used, which requires a comma-separated
 * list of sentinel nodes. Pool sizes, timeout and the optional password are applied the same way
 * in either mode.
 */
package com.calnelor.general.cache.configuration;

import static com.calnelor.general.cache.contants.ConfigConstants.ENABLE_KEY;
import static com.calnelor.general.cache.contants.ConfigConstants.REDIS_PREFIX_KEY;

import com.calnelor.general.cache.configuration.properties.RedissonProperties;
import com.calnelor.general.cache.impl.RedisServiceImpl;

import java.util.Arrays;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * @ClassName RedissonConfiguration
 */
@Configuration
@ConditionalOnProperty(
    prefix = REDIS_PREFIX_KEY,
    name = ENABLE_KEY,
    havingValue = "true")
@EnableConfigurationProperties(value = {RedissonProperties.class})
@Import(RedisServiceImpl.class)
public class RedissonConfiguration {

    // Filled from the properties class that @EnableConfigurationProperties registers above.
    @Resource
    private RedissonProperties redissonProperties;

    @Bean
    public RedissonClient redissonClient() {
        Config config = new Config();
        // A blank or null host falls through to sentinel mode, so setting host alone is enough to
        // switch modes.
        if (StringUtils.isNotBlank(redissonProperties.getHost())) {
            String address = String.format("redis://%s:%s", redissonProperties.getHost(),
                redissonProperties.getPort());
            // The single timeout property is used for both the connect timeout and the command
            // response timeout.
            SingleServerConfig serverConfig = config.useSingleServer()
                .setAddress(address)
                .setDatabase(redissonProperties.getDatabase())
                .setConnectionPoolSize(redissonProperties.getConnectionPoolSize())
                .setConnectionMinimumIdleSize(redissonProperties.getConnectionMinimumIdleSize())
                .setConnectTimeout(redissonProperties.getTimeout())
                .setTimeout(redissonProperties.getTimeout());
            // The password is applied only when it is non-blank, so an empty value leaves
            // authentication unset.
            if (StringUtils.isNotBlank(redissonProperties.getPassword())) {
                serverConfig.setPassword(redissonProperties.getPassword());
            }
        } else {
            // Sentinel mode cannot work without node addresses, so a missing list stops bean
            // creation with an exception.
            if (null == redissonProperties.getSentinelNodes()) {
                throw new RuntimeException("You need to config the sentinelNodes property!");
            }
            // Master and slave pools share the same size and idle settings.
            SentinelServersConfig serversConfig = config.useSentinelServers()
                .setMasterName(redissonProperties.getSentinelMaster())
                .setMasterConnectionPoolSize(redissonProperties.getConnectionPoolSize())
                .setMasterConnectionMinimumIdleSize(redissonProperties.getConnectionMinimumIdleSize())
                .setSlaveConnectionPoolSize(redissonProperties.getConnectionPoolSize())
                .setSlaveConnectionMinimumIdleSize(redissonProperties.getConnectionMinimumIdleSize())
                .setConnectTimeout(redissonProperties.getTimeout())
                .setTimeout(redissonProperties.getTimeout());
            Arrays.stream(redissonProperties.getSentinelNodes().split(","))
                .forEach(host -> serversConfig.addSentinelAddress( "redis://" + host.trim()));
            if (StringUtils.isNotBlank(redissonProperties.getPassword())) {
                serversConfig.setPassword(redissonProperties.getPassword());
            }

        }
        return Redisson.create(config);
    }

}
