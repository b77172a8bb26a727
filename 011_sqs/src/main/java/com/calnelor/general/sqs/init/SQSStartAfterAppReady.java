/*
 * Once the application reports ready, it looks up every ObservableSqsListener bean and then
 * publishes a NamespaceReadyEvent naming "all-namespace".
 */
package com.calnelor.general.sqs.init;

import com.calnelor.general.sqs.ObservableSqsListener;
import com.calnelor.general.sqs.event.NamespaceReadyEvent;

import org.springframework.beans.BeansException;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;

public class SQSStartAfterAppReady implements ApplicationContextAware, ApplicationListener<ApplicationReadyEvent> {

    ApplicationContext applicationContext;
    /**
     * Spring calls this while it initialises the bean, before the ready event is delivered, so
     * applicationContext is set when onApplicationEvent runs.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // looking the listeners up makes the context create them once the application is ready
        applicationContext.getBeansOfType(ObservableSqsListener.class);
        // This is published after the lookup so that the listener beans exist before the event
        // reaches them.
        applicationContext.publishEvent(new NamespaceReadyEvent(this, "all-namespace"));
    }





}
