package com.calnelor.general.okhttp.configuration;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(GeneralOkHttpProperties.class)
public class GeneralOkHttpAutoConfiguration {


    @Bean("generalOkHttpClient")
    public OkHttpClient okHttpClient(GeneralOkHttpProperties feignHttpClientProperties) {
        return new OkHttpClient.Builder()
                .connectTimeout(feignHttpClientProperties.getConnectTimeoutMills(), TimeUnit.MILLISECONDS)
                .readTimeout(feignHttpClientProperties.getReadTimeoutMills(), TimeUnit.MILLISECONDS)
                .writeTimeout(feignHttpClientProperties.getWriteTimeoutMills(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(feignHttpClientProperties.getMaxConnections(), feignHttpClientProperties.getTimeToLive(), feignHttpClientProperties.getTimeToLiveUnit()))
                .build();
    }

}
