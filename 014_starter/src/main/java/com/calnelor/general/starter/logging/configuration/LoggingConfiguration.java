/*
 * Wires the logging starter into Spring MVC and AOP. TraceIdInterceptor runs on every path.
 * WebRequestLogInterceptor is limited by the include and exclude lists from RecordProperties. The
 * LogRecordInterceptor aspect is exposed as a bean, because the class itself carries no component
 * annotation.
 */
package com.calnelor.general.starter.logging.configuration;

import com.calnelor.general.starter.logging.web.LogRecordInterceptor;
import com.calnelor.general.starter.logging.web.TraceIdInterceptor;
import com.calnelor.general.starter.logging.web.WebRequestLogInterceptor;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.TtlMDCAdapter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableConfigurationProperties(RecordProperties.class)
public class LoggingConfiguration implements WebMvcConfigurer {

    @Resource
    private RecordProperties recordProperties;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new TraceIdInterceptor()).addPathPatterns("/**");
        //启用内置请求日志拦截
        InterceptorRegistration reg = registry.addInterceptor(new WebRequestLogInterceptor());
        if (StringUtils.isNotBlank(recordProperties.getPatterns())) {
            reg.addPathPatterns(StringUtils.split(recordProperties.getPatterns(), ","));
        }
        if (StringUtils.isNotBlank(recordProperties.getExcludePatterns())) {
            reg.excludePathPatterns(StringUtils.split(recordProperties.getExcludePatterns(), ","));
        }
    }

    /**
     * init transmittable threadLocal Adapter
     */
    @PostConstruct
    public void init() {
        // The call forces the TTL MDC adapter to be created once at startup. The returned instance
        // is not kept.
        TtlMDCAdapter.getInstance();
    }

    @Bean
    public LogRecordInterceptor logRecordInterceptor() {
        // The aspect only takes effect when it is registered as a Spring bean, so it is declared
        // here.
        return new LogRecordInterceptor();
    }
}
