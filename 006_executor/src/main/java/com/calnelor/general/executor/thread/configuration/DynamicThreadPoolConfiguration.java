/*
 * Spring configuration that binds DynamicThreadPoolProperties, enables scheduling and scans the
 * executor package, which picks up components such as DynamicThreadPoolSupport. It also declares
 * the two refresh listeners, the adapter register and an ApplicationContextHolder.
 */
package com.calnelor.general.executor.thread.configuration;

import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.general.executor.refresher.event.AdapterThreadPoolRefreshListener;
import com.calnelor.general.executor.refresher.event.DynamicThreadPoolRefreshListener;
import com.calnelor.general.executor.support.DynamicThreadPoolAdapterRegister;

import lombok.AllArgsConstructor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.EnableScheduling;

@AllArgsConstructor
@EnableScheduling
@Configuration
@EnableConfigurationProperties(DynamicThreadPoolProperties.class)
@ComponentScan("com.calnelor.general.executor")
public class DynamicThreadPoolConfiguration{

  /**
   * Supplied through the generated constructor and passed on to the adapter register.
   */
  private final DynamicThreadPoolProperties dynamicThreadPoolProperties;

  @Bean
  @ConditionalOnMissingBean
  @Order(Ordered.HIGHEST_PRECEDENCE)
  public ApplicationContextHolder generalApplicationContextHolder(){
    return new ApplicationContextHolder();
  }

  @Bean
  public DynamicThreadPoolRefreshListener dynamicThreadPoolRefreshListener() {
    return new DynamicThreadPoolRefreshListener();
  }

  @Bean
  public AdapterThreadPoolRefreshListener adapterThreadPoolRefreshListener() {
    return new AdapterThreadPoolRefreshListener();
  }

  /**
   * Receives the bound properties; as an ApplicationRunner it fills the adapter map after the
   * context has started.
   */
  @Bean
  public DynamicThreadPoolAdapterRegister threadPoolAdapterRegister() {
    return new DynamicThreadPoolAdapterRegister(dynamicThreadPoolProperties);
  }
}
