package com.calnelor.xplat.aws.sqs.listener;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;

import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the AWS library's SQS listener (see {@link AbsSQSListener}), doing what
 * the library does in an application: listener beans are created on first lookup (lazy), and each
 * one, once created, polls its queue until the context closes. Settings:
 * <ul>
 * <li>{@code xplat.aws.sqs.endpoint} (default {@code http://localhost:9324}, ElasticMQ),
 * {@code xplat.aws.profile.accessKey}, {@code .secretKey}, {@code .region} (default us-east-1);</li>
 * <li>per listener bean {@code xplat.aws.sqs.listener.<beanName>.queueName} (default the bean name)
 * and {@code .namespace} (default the queue name): the name of its consumer pool;</li>
 * <li>per namespace the pool's size, as net.wicp.tams' {@code ThreadPool} reads it:
 * {@code common.apiext.thread.pool.<namespace>.coreSize} (default 1), {@code .maxSize} (default the
 * core size), {@code .queueSize} (default 100), {@code .keepAliveTime}, {@code .unit}.</li>
 * </ul>
 */
@Configuration(proxyBeanMethods = false)
public class SqsListenerAutoConfiguration {

    private static final String POOL_PREFIX = "common.apiext.thread.pool.";

    @Bean
    public static BeanFactoryPostProcessor sqsListenerLazyInit() {
        return beanFactory -> {
            for (String name : beanFactory.getBeanNamesForType(AbsSQSListener.class, true, false)) {
                if (beanFactory.containsBeanDefinition(name)) {
                    beanFactory.getBeanDefinition(name).setLazyInit(true);
                }
            }
        };
    }

    @Bean
    public static DestructionAwareBeanPostProcessor sqsListenerStarter(Environment environment) {
        return new DestructionAwareBeanPostProcessor() {

            private final Map<String, SqsListenerContainer> containers = new ConcurrentHashMap<>();

            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
                if (bean instanceof AbsSQSListener) {
                    containers.put(beanName, start((AbsSQSListener) bean, beanName, environment));
                }
                return bean;
            }

            @Override
            public boolean requiresDestruction(Object bean) {
                return bean instanceof AbsSQSListener;
            }

            @Override
            public void postProcessBeforeDestruction(Object bean, String beanName) throws BeansException {
                SqsListenerContainer container = containers.remove(beanName);
                if (container != null) {
                    container.stop();
                }
            }
        };
    }

    private static SqsListenerContainer start(AbsSQSListener listener, String beanName, Environment env) {
        String prefix = "xplat.aws.sqs.listener." + beanName + ".";
        String queueName = env.getProperty(prefix + "queueName", beanName);
        String namespace = env.getProperty(prefix + "namespace", queueName);
        SqsClient client = SqsClient.builder()
                .httpClientBuilder(UrlConnectionHttpClient.builder())
                .endpointOverride(URI.create(env.getProperty("xplat.aws.sqs.endpoint", "http://localhost:9324")))
                .region(Region.of(env.getProperty("xplat.aws.profile.region", "us-east-1")))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(
                        env.getProperty("xplat.aws.profile.accessKey", "x"),
                        env.getProperty("xplat.aws.profile.secretKey", "x"))))
                .build();
        String pool = POOL_PREFIX + namespace + ".";
        Properties poolProperties = new Properties();
        String coreSize = env.getProperty(pool + "coreSize", "1");
        poolProperties.setProperty(pool + "coreSize", coreSize);
        poolProperties.setProperty(pool + "maxSize", env.getProperty(pool + "maxSize", coreSize));
        poolProperties.setProperty(pool + "queueSize", env.getProperty(pool + "queueSize", "100"));
        for (String key : new String[]{"keepAliveTime", "unit"}) {
            if (env.containsProperty(pool + key)) {
                poolProperties.setProperty(pool + key, env.getProperty(pool + key));
            }
        }
        return new SqsListenerContainer(listener, queueName, namespace, client, poolProperties);
    }
}
