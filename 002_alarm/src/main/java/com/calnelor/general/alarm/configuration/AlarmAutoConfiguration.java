/*
 * Registers the alarm module's beans: it turns on async execution, scans the alarm package, binds
 * AlarmProperties, and supplies a dedicated alarm executor plus an ApplicationContextHolder used
 * only when none exists. Loading after TaskExecutionAutoConfiguration keeps this executor from
 * replacing Spring Boot's default one.
 */
package com.calnelor.general.alarm.configuration;

import com.calnelor.general.common.ApplicationContextHolder;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 告警自动配置
 * <p/> 在 TaskExecutionAutoConfiguration 之后加载，告警线程池不会顶替 Spring Boot 默认的 applicationTaskExecutor
 **/
@AutoConfigureAfter(TaskExecutionAutoConfiguration.class)
@EnableAsync
@ComponentScan(value = {
        "com.calnelor.general.alarm"
})
@EnableConfigurationProperties(AlarmProperties.class)
public class AlarmAutoConfiguration {

    /**
     * 告警异步发送线程池（@AsyncAlarm）；关闭时等待已提交的告警发完，启动失败的告警也能送达；
     * 空闲线程会退出，启动失败（容器未能关闭线程池）时进程也能结束
     */
    @Bean("generalToolAlarmTaskExecutor")
    public ThreadPoolTaskExecutor generalToolAlarmTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max sizes are both 2, so the pool never grows past two threads, and later
        // alarms wait in the queue.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(2);
        // Once 1000 alarms are queued and both threads are busy, further submissions go to the
        // executor's rejection handling instead of waiting.
        executor.setQueueCapacity(1000);
        executor.setKeepAliveSeconds(10);
        // With core timeout allowed, both threads exit after 10 idle seconds, so a quiet pool
        // holds zero threads.
        executor.setAllowCoreThreadTimeOut(true);
        executor.setThreadNamePrefix("general-tool-alarm-");
        executor.setWaitForTasksToCompleteOnShutdown(true);
        // Closing the container blocks at most 10 seconds for queued alarms before it carries on.
        executor.setAwaitTerminationSeconds(10);
        return executor;
    }

    /**
     * Only registered when no ApplicationContextHolder bean exists.
     */
    @Bean
    @ConditionalOnMissingBean
    public ApplicationContextHolder generalApplicationContextHolder(){
        return new ApplicationContextHolder();
    }
}
