/*
 * Carries the MDC trace id across RabbitMQ. The traceRabbitTemplate bean copies it into each
 * published message's headers, and the listener container factory puts it back into the consumer
 * thread's MDC before the listener runs. Both sides use LoggingConstants.TRACE_ID as the header
 * name, so the sender and the receiver must both use these beans for the id to survive the hop.
 * Each send and each receive is also logged at info level.
 */
package com.calnelor.general.starter.logger.rabbit.spring;

import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.constants.LoggingConstants;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.amqp.SimpleRabbitListenerContainerFactoryConfigurer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class LoggerRabbitMqConfiguration {

    @Bean("traceRabbitTemplate")
    public RabbitTemplate rabbitTemplate(CachingConnectionFactory factory) {
        final RabbitTemplate rabbitTemplate = new RabbitTemplate(factory);
        // Runs on every send through this template; TraceContext only reads MDC and does not mint
        // an id, so a sender with no trace id puts a null header value.
        rabbitTemplate.setBeforePublishPostProcessors(
                message -> {
                    // 注入traceId
                    message.getMessageProperties().getHeaders().put(LoggingConstants.TRACE_ID, TraceContext.getTraceId());
                    log.info("rabbitmq send queue,messageId:{}",message.getMessageProperties().getMessageId());
                    return message;
                }
        );
        return rabbitTemplate;
    }

    /**
     * Uses Boot's default bean name under the same simple-type condition, so it takes the place of
     * the auto-configured listener factory.
     */
    @Bean(name = "rabbitListenerContainerFactory")
    @ConditionalOnProperty(prefix = "spring.rabbitmq.listener", name = "type", havingValue = "simple", matchIfMissing = true)
    public SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory(
            SimpleRabbitListenerContainerFactoryConfigurer configurer, ConnectionFactory connectionFactory, TraceManager traceManager) {
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();

        // Runs on the consumer thread for each delivered message, before the listener method is
        // invoked.
        factory.setAfterReceivePostProcessors(
                message -> {
                    // 解析traceId
                    final Map header = message.getMessageProperties().getHeaders();
                    final String queue = message.getMessageProperties().getConsumerQueue();

                    final String traceId = (String) header.get(LoggingConstants.TRACE_ID);
                    // A missing or blank header gets a freshly minted id; either way the value
                    // goes into this thread's MDC, so the listener's logs carry it.
                    traceManager.genericTraceIdIfAbsent(traceId);
                    log.info("rabbitmq listener queue:{}",queue);
                    return message;
                }
        );
        // Applies Boot's listener settings and the connection factory to the factory before it is
        // returned.
        configurer.configure(factory, connectionFactory);
        return factory;
    }

}
