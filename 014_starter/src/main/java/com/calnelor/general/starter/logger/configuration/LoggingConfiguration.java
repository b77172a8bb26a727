/*
 * Wires request logging into Spring MVC: it registers the slow-call interceptor on configured
 * paths, exposes a LogRecordInterceptor bean, and registers two servlet filters over all URLs.
 * Filter order places TraceIdFilter ahead of HttpRequestLoggerFilter in the chain. Separately,
 * @DependsOn makes the trace manager bean, then the trace id filter bean, get created before the
 * request logger filter bean. Both filters and the interceptor read the shared LoggerProperties.
 */
package com.calnelor.general.starter.logger.configuration;

import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.web.LogRecordInterceptor;
import com.calnelor.general.starter.logger.web.filter.HttpRequestLoggerFilter;
import com.calnelor.general.starter.logger.web.filter.TraceIdFilter;
import com.calnelor.general.starter.logger.web.interceptor.WebRequestSlowNoticeInterceptor;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Steps aside when {@link LoggerWebMvcConfiguration}, which declares the same filter and
 * interceptor beans, is present.
 */
@Configuration
@ConditionalOnMissingBean(LoggerWebMvcConfiguration.class)
@EnableConfigurationProperties(LoggerProperties.class)
@ComponentScan(basePackages = "com.calnelor.general.starter.logger")
public class LoggingConfiguration implements WebMvcConfigurer {

  @Resource
  private LoggerProperties loggerProperties;

  @Autowired
  private TraceManager traceManager;

  @Autowired
  private WebRequestSlowNoticeInterceptor webRequestSlowNoticeInterceptor;

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    InterceptorRegistration reg = registry.addInterceptor(webRequestSlowNoticeInterceptor);
    // When patterns is blank no include pattern is added, so Spring applies the interceptor to
    // every path. StringUtils.split treats a run of commas as one separator, so "/a,,/b" gives two
    // patterns.
    if (StringUtils.isNotBlank(loggerProperties.getPatterns())) {
      reg.addPathPatterns(StringUtils.split(loggerProperties.getPatterns(), ","));
    }
    // Excludes take precedence over includes, so with the defaults the health and prometheus paths
    // are not intercepted.
    if (StringUtils.isNotBlank(loggerProperties.getExcludePatterns())) {
      reg.excludePathPatterns(StringUtils.split(loggerProperties.getExcludePatterns(),
          ","));
    }
  }

  @Bean
  public LogRecordInterceptor logRecordInterceptor() {
    return new LogRecordInterceptor();
  }

  @Bean("generalToolHttpRequestWrapperFilter")
  @DependsOn("generalToolTraceIdFilter")
  public FilterRegistrationBean registerHttpRequestWrapperFilter() {
    final FilterRegistrationBean<HttpRequestLoggerFilter> registration = new FilterRegistrationBean<>();
    registration.setFilter(new HttpRequestLoggerFilter(loggerProperties));
    registration.addUrlPatterns("/*");
    registration.setName("HttpRequestWrapperFilter");
    // Lowest precedence puts this filter after TraceIdFilter, whose order is Integer.MIN_VALUE.
    registration.setOrder(Ordered.LOWEST_PRECEDENCE);
    return registration;
  }


  @Bean("generalToolTraceIdFilter")
  @DependsOn("defaultTraceManager")
  public FilterRegistrationBean registerTraceIdFilterAfter() {
    return getFilterFilterRegistrationBean();
  }

  private FilterRegistrationBean<TraceIdFilter> getFilterFilterRegistrationBean() {

    final FilterRegistrationBean<TraceIdFilter> registration = new FilterRegistrationBean<>();
    registration.setFilter(new TraceIdFilter(loggerProperties, traceManager));
    registration.addUrlPatterns("/*");
    registration.setName("TraceIdFilter");
    // Integer.MIN_VALUE is the highest possible precedence, so this filter runs ahead of other
    // ordered filters with larger order values.
    registration.setOrder(Integer.MIN_VALUE);
    return registration;
  }
}
