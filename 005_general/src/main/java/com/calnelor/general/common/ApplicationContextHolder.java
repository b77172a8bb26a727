/*
 * Keeps the Spring ApplicationContext in a static field so code outside the container can look up
 * beans. Spring fills the field through setApplicationContext once the holder is registered as a
 * bean, and the static getters read that shared field afterwards.
 */
package com.calnelor.general.common;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有 Spring 上下文，供非托管对象静态获取 bean；由各 starter 以 generalApplicationContextHolder 注册
 */
public class ApplicationContextHolder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        ApplicationContextHolder.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Before Spring has injected the context the field is still null, so this and getBeansOfType
     * throw NullPointerException.
     */
    public static <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return applicationContext.getBeansOfType(type);
    }
}
