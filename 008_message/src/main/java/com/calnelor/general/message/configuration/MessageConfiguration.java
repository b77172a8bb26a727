/*
 * Registers the factory, a default provider and the email and SMS services. Both services get the
 * same provider, gateway base URL and app id, and the factory later finds them by type.
 */
package com.calnelor.general.message.configuration;

import com.calnelor.general.message.MessageFactory;
import com.calnelor.general.message.MessageProvider;
import com.calnelor.general.message.MessageService;
import com.calnelor.general.message.impl.DefaultMessageProviderImpl;
import com.calnelor.general.message.impl.EmailMessageServiceImpl;
import com.calnelor.general.message.impl.SmsMessageServiceImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * @Description MessageConfiguration
 **/
public class MessageConfiguration {


    /**
     * Base URL that both services put before "/api/{tenantId}/..."; it defaults to empty.
     */
    @Value("${xforce.tenant.security.domain:}")
    private String gateUrl;

    /**
     * Optional app id; both services add it to the request body only when it is not null.
     */
    @Value("${xforce.tenant.security.appid:}")
    private Long appId;


    @Bean
    public MessageFactory messageFactory() {

        return new MessageFactory();
    }

    /**
     * Steps aside when the application defines its own MessageProvider, so that one supplies the
     * token and the RestTemplate.
     */
    @Bean
    @ConditionalOnMissingBean(MessageProvider.class)
    public MessageProvider messageProvider() {
        return new DefaultMessageProviderImpl();
    }


    @Bean
    public MessageService emailMessageService(MessageProvider messageProvider) {
        return new EmailMessageServiceImpl(messageProvider,gateUrl,appId);
    }

    @Bean
    public MessageService smsMessageService(MessageProvider messageProvider) {
        return new SmsMessageServiceImpl(messageProvider,gateUrl,appId);
    }




}
