/*
 * Wires the web logging parts into Spring MVC and the servlet container. It adds the slow-request
 * interceptor with comma-separated include and exclude path patterns from the logger properties,
 * and exposes a LogRecordInterceptor bean. It also registers two filters on every URL, each built
 * with the injected properties. The trace-id filter gets the highest precedence and the request
 * logging filter the lowest, so the logging filter runs after it. DependsOn fixes bean creation
 * order: trace manager first, then the trace-id filter, then the logging filter.
 */
package com.calnelor.general.starter.logger.configuration;

import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.web.LogRecordInterceptor;
import com.calnelor.general.starter.logger.web.filter.HttpRequestLoggerFilter;
import com.calnelor.general.starter.logger.web.filter.TraceIdFilter;
import com.calnelor.general.starter.logger.web.interceptor.WebRequestSlowNoticeInterceptor;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@AllArgsConstructor
public class LoggerWebMvcConfiguration implements WebMvcConfigurer {
    private final LoggerProperties generalLoggerProperties;
    private final TraceManager traceManager;
    private final WebRequestSlowNoticeInterceptor webRequestSlowNoticeInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration reg = registry.addInterceptor(webRequestSlowNoticeInterceptor);
        // When no include pattern is set, the interceptor matches all paths. StringUtils.split
        // drops empty tokens but does not trim, so "/a,,/b" gives two patterns while "/a, /b"
        // keeps the leading space.
        if (StringUtils.isNotBlank(generalLoggerProperties.getPatterns())) {
            reg.addPathPatterns(StringUtils.split(generalLoggerProperties.getPatterns(), ","));
        }
        if (StringUtils.isNotBlank(generalLoggerProperties.getExcludePatterns())) {
            reg.excludePathPatterns(StringUtils.split(generalLoggerProperties.getExcludePatterns(), ","));
        }
    }

    @Bean
    public LogRecordInterceptor logRecordInterceptor() {
        return new LogRecordInterceptor();
    }

    /**
     * 添加http入参出参日志filter
     */
    @Bean("generalToolHttpRequestWrapperFilter")
    @DependsOn("generalToolTraceIdFilter")
    public FilterRegistrationBean registerHttpRequestWrapperFilter() {
        FilterRegistrationBean<HttpRequestLoggerFilter> registration = new FilterRegistrationBean<>();
        // A new filter instance is made here rather than a bean, so it is not managed or injected
        // by Spring.
        registration.setFilter(new HttpRequestLoggerFilter(generalLoggerProperties));
        registration.addUrlPatterns("/*");
        registration.setName("HttpRequestWrapperFilter");
        // Integer.MAX_VALUE is the lowest precedence, placing this filter after the trace-id
        // filter.
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }


    /**
     * 添加traceIdfilter
     */
    @Bean("generalToolTraceIdFilter")
    @DependsOn("defaultTraceManager")
    public FilterRegistrationBean registerTraceIdFilterAfter() {
        // The public bean method only gives the registration its bean name and dependency; the
        // private helper builds it.
        return getFilterFilterRegistrationBean();
    }

    /**
     * 获取TraceId filter 配置
     */
    private FilterRegistrationBean<TraceIdFilter> getFilterFilterRegistrationBean() {
        FilterRegistrationBean<TraceIdFilter> registration = new FilterRegistrationBean<>();
        // The filter receives the same trace manager injected here, so it shares trace state with
        // the rest of the starter.
        registration.setFilter(new TraceIdFilter(generalLoggerProperties, traceManager));
        registration.addUrlPatterns("/*");
        registration.setName("TraceIdFilter");
        // Integer.MIN_VALUE is the highest precedence, so this filter runs before the logging
        // filter.
        registration.setOrder(Integer.MIN_VALUE);
        return registration;
    }
}
