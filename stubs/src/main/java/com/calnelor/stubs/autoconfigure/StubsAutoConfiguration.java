package com.calnelor.stubs.autoconfigure;

import com.calnelor.stubs.tenant.HeaderSignInFilter;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.tenant.security.client.feign.service.ClientService;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.client.RestTemplate;

import java.util.UUID;

/**
 * Creates the stand-ins' beans where the real libraries would: the in-memory entity store, the
 * request context, the header sign-in filter, and the sign-in client: this application's token (one
 * per start) and the {@code tenantRestTemplate} that calls the tenant gateway.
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

    @Bean
    @ConditionalOnMissingBean
    public ClientService clientService() {
        String token = UUID.randomUUID().toString();
        return () -> token;
    }

    @Bean
    @ConditionalOnMissingBean(name = "tenantRestTemplate")
    public RestTemplate tenantRestTemplate() {
        return new RestTemplate();
    }
}
