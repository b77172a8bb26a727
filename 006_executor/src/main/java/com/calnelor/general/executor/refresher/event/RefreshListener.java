package com.calnelor.general.executor.refresher.event;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 配置刷新监听器
 */
public interface RefreshListener<E extends ApplicationEvent> extends ApplicationListener<E> {
}
