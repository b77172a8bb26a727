/*
 * Registers an Apollo change listener for each bootstrap namespace once the bean has been
 * constructed. On each change it logs every changed key with its old and new values, then
 * publishes a Spring Cloud EnvironmentChangeEvent carrying the changed key set. The application
 * context reaches the listener through setApplicationContext, which Spring calls before the
 * @PostConstruct method, so the field is set before any listener is added.
 */
package com.calnelor.general.apollo;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.model.ConfigChange;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApolloAutoRefreshConfig implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(ApolloAutoRefreshConfig.class);
    ApplicationContext applicationContext;

    /**
     * With the property unset, the empty default leaves the array with nothing for the loop to
     * register.
     */
    @Value("${apollo.bootstrap.namespaces:}")
    private String[] namespaces;


    @PostConstruct
    public void addRefreshListener() {
        for (String namespace : namespaces) {
            Config config = ConfigService.getConfig(namespace);
            config.addChangeListener(changeEvent -> {
                for (String changedKey : changeEvent.changedKeys()) {
                    ConfigChange configChange = changeEvent.getChange(changedKey);
                    String oldValue = configChange.getOldValue();
                    String newValue = configChange.getNewValue();
                    log.info("apollo_namespace={}【changedKey:{},oldValue={}, newValue:{}】", configChange.getNamespace(), changedKey, oldValue, newValue);
                }

                // One event is published per Apollo change after all keys are logged, and it
                // carries the whole key set, so handlers see every key changed in that batch
                // together.
                applicationContext.publishEvent(new EnvironmentChangeEvent(changeEvent.changedKeys()));
            });
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
