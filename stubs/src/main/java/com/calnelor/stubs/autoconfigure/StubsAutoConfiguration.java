package com.calnelor.stubs.autoconfigure;

import com.calnelor.stubs.oqsengine.EntityCommandController;
import com.calnelor.stubs.oqsengine.EntityCommandDispatcher;
import com.calnelor.stubs.oqsengine.OqsTransactionalInterceptor;
import com.calnelor.stubs.tenant.HeaderSignInFilter;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.tenant.security.client.feign.service.ClientService;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.handler.DefaultEntityServiceHandler;
import com.calnelor.ultraman.oqsengine.sdk.transactional.annotation.OqsTransactional;

import org.springframework.aop.Advisor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;
import org.springframework.core.Ordered;
import org.springframework.web.client.RestTemplate;

import java.util.UUID;

/**
 * Creates the stand-ins' beans where the real libraries would: the in-memory entity store, its
 * {@code @OqsTransactional} transactions and command dispatch (with its REST entry), the request
 * context, the header sign-in filter, and the sign-in client: this application's token (one per
 * start) and the {@code tenantRestTemplate} that calls the tenant gateway.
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
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public static Advisor oqsTransactionalAdvisor(ObjectProvider<BusinessFacade> businessFacade) {
        return new DefaultPointcutAdvisor(AnnotationMatchingPointcut.forMethodAnnotation(OqsTransactional.class),
                new OqsTransactionalInterceptor(businessFacade));
    }

    @Bean
    @ConditionalOnMissingBean
    public EntityCommandDispatcher entityCommandDispatcher(ObjectProvider<DefaultEntityServiceHandler> handlers,
                                                           BusinessFacade businessFacade) {
        return new EntityCommandDispatcher(handlers, businessFacade);
    }

    @Bean
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    public EntityCommandController entityCommandController(EntityCommandDispatcher entityCommandDispatcher) {
        return new EntityCommandController(entityCommandDispatcher);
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
