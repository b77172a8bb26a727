/*
 * Registers GeneralOkHttpProperties and builds from it one OkHttp client bean named
 * generalOkHttpClient, which ApiClient can take as its transport.
 */
package com.calnelor.general.okhttp.configuration;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(GeneralOkHttpProperties.class)
public class GeneralOkHttpAutoConfiguration {


    @Bean("generalOkHttpClient")
    public OkHttpClient okHttpClient(GeneralOkHttpProperties generalOkHttpProperties) {
        return new OkHttpClient.Builder()
                .connectTimeout(generalOkHttpProperties.getConnectTimeoutMills(), TimeUnit.MILLISECONDS)
                .readTimeout(generalOkHttpProperties.getReadTimeoutMills(), TimeUnit.MILLISECONDS)
                .writeTimeout(generalOkHttpProperties.getWriteTimeoutMills(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(generalOkHttpProperties.getMaxConnections(), generalOkHttpProperties.getTimeToLive(), generalOkHttpProperties.getTimeToLiveUnit()))
                .build();
    }

}
