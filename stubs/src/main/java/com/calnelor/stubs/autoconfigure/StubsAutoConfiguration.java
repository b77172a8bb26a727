package com.calnelor.stubs.autoconfigure;

import com.calnelor.stubs.tenant.HeaderSignInFilter;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * Creates the stand-ins' beans where the real libraries would: the in-memory entity store, the
 * request context and the header sign-in filter.
 */
@Configuration(proxyBeanMethods = false)
public class StubsAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public BusinessFacade businessFacade() {
        return new BusinessFacade();
    }

    @Bean
    @ConditionalOnMissingBean
    public ContextService contextService() {
        return new ContextService();
    }

    @Bean
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    public FilterRegistrationBean<HeaderSignInFilter> headerSignInFilter(ContextService contextService) {
        FilterRegistrationBean<HeaderSignInFilter> registration =
                new FilterRegistrationBean<>(new HeaderSignInFilter(contextService));
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 10);
        return registration;
    }
}
