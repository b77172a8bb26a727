/*
 * Spring post-processor that adjusts thread-pool beans after they are initialised. For a
 * MyThreadPoolExecutor it finds the configuration entry with the pool's name and applies it to the
 * live executor: sizes, queue, keep-alive, core timeout and rejection handler. It mirrors each
 * value into the pool's own properties, sets up alarm caches and registers the pool with
 * DynamicThreadPoolManager. A bean that is also ThreadPoolPluginSupport gets a rejection-count
 * plugin and is registered a second time under its support name.
 */
package com.calnelor.general.executor.support;

import com.calnelor.general.executor.DynamicThreadPoolManager;
import com.calnelor.general.executor.alarm.AlarmControlHandler;
import com.calnelor.general.executor.alarm.NotifyType;
import com.calnelor.general.executor.plugin.TaskRejectCountRecordPlugin;
import com.calnelor.general.executor.plugin.ThreadPoolPluginSupport;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.enums.QueueType;
import com.calnelor.general.executor.thread.enums.RejectedType;
import com.calnelor.general.executor.util.ThreadPoolExecutorUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class DynamicThreadPoolSupport implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(DynamicThreadPoolSupport.class);

    private final DynamicThreadPoolProperties dynamicThreadPoolProperties;
    /**
     * Used only to set up a per-pool, per-notify-type alarm cache with the configured interval.
     */
    private final AlarmControlHandler alarmControlHandler;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // A bean can match both checks, and then both blocks run on it.
        if (bean instanceof MyThreadPoolExecutor) {
            MyThreadPoolExecutor threadPoolExecutor = (MyThreadPoolExecutor) bean;
            fillPollAndRegister(threadPoolExecutor);
        }
        // A pool with plugin support counts its rejected tasks and is registered for the monitor.
        if (bean instanceof ThreadPoolPluginSupport) {
            ThreadPoolPluginSupport support = (ThreadPoolPluginSupport) bean;
            support.getThreadPoolPluginManager().register(new TaskRejectCountRecordPlugin());
            DynamicThreadPoolManager.register(support.name(), support);
        }
        return bean;
    }

    private void fillPollAndRegister(MyThreadPoolExecutor threadPoolExecutor) {
        // With no executors list, no configuration is applied and no alarm caches are set up, but
        // the pool is still registered below.
        if (dynamicThreadPoolProperties.getExecutors() != null) {
            // Only the first entry whose name equals the pool's name is used; Objects.equals means
            // a null pool name matches a null configured name.
            Optional<ThreadPoolProperties> threadPoolPropertiesOptional = dynamicThreadPoolProperties.getExecutors()
                    .stream()
                    .filter(properties -> Objects.equals(threadPoolExecutor.name(), properties.getName()))
                    .findFirst();

            threadPoolPropertiesOptional.ifPresent(threadPoolProperties -> {
                log.info("The thread pool executor name [" + threadPoolExecutor.name() + "] in the configuration. replace config");
                // A failure is logged and swallowed so bean creation goes on; settings applied
                // before the failure stay in place.
                try {
                    threadPoolParamReplace(threadPoolExecutor, threadPoolProperties);
                }catch(Exception ex){
                    log.error("Failed to initialize thread pool configuration. executorName:" + threadPoolExecutor.name(), ex);
                }
            });
            // Alarm caches are set up for every notify type whenever a configuration list exists,
            // even if this pool has no entry in it.
            Arrays.stream(NotifyType.values()).forEach(notifyType ->
                alarmControlHandler.initCacheAndLock(threadPoolExecutor.name(), notifyType, dynamicThreadPoolProperties.getAlarmInterval())
            );
        }
        DynamicThreadPoolManager.register(threadPoolExecutor.name(), threadPoolExecutor);
    }

    /**
     * The checked exception comes from the reflective queue write below.
     */
    private void threadPoolParamReplace(MyThreadPoolExecutor threadPoolExecutor, ThreadPoolProperties executorProperties) throws IllegalAccessException {
        ThreadPoolExecutor executor = threadPoolExecutor.concreteExecutor();
        // Core and maximum are set in the order that keeps core <= maximum at every step; core
        // above maximum is refused here, before the queue or anything else changes.
        ThreadPoolExecutorUtil.safeSetPoolSize(executor, executorProperties.getCorePoolSize(), executorProperties.getMaximumPoolSize());
        // A scheduled executor keeps its own delay queue, so its queue and the recorded queue type
        // and capacity are left as they are here.
        if (!(executor instanceof ScheduledThreadPoolExecutor)) {
            BlockingQueue workQueue = QueueType.blockingQueue(executorProperties.getWorkQueue(), executorProperties.getQueueCapacity());
            // workQueue is a final field of ThreadPoolExecutor, so the new queue is written
            // reflectively with forced access.
            FieldUtils.writeField(executor, "workQueue", workQueue, true);

            threadPoolExecutor.threadPoolProperties().setWorkQueue(executorProperties.getWorkQueue());
            threadPoolExecutor.threadPoolProperties().setQueueCapacity(executorProperties.getQueueCapacity());
        }
        threadPoolExecutor.threadPoolProperties().setCorePoolSize(executorProperties.getCorePoolSize());

        threadPoolExecutor.threadPoolProperties().setMaximumPoolSize(executorProperties.getMaximumPoolSize());

        // The configured keep-alive is read as seconds.
        executor.setKeepAliveTime(executorProperties.getKeepAliveTime(), TimeUnit.SECONDS);
        threadPoolExecutor.threadPoolProperties().setKeepAliveTime(executorProperties.getKeepAliveTime());

        // Keep-alive is set first because the JDK rejects allowing core timeout while keep-alive
        // is zero; a positive configured value lets a true flag pass.
        executor.allowCoreThreadTimeOut(executorProperties.getAllowCoreThreadTimeOut());
        threadPoolExecutor.threadPoolProperties().setAllowCoreThreadTimeOut(executorProperties.getAllowCoreThreadTimeOut());

        //about shutdown
        threadPoolExecutor.threadPoolProperties().setWaitForTasksToCompleteOnShutdown(executorProperties.isWaitForTasksToCompleteOnShutdown());
        threadPoolExecutor.threadPoolProperties().setAwaitTerminationMillis(executorProperties.getAwaitTerminationMillis());
        
        // The handler type is chosen from the configured rejected-handler value and set through
        // the pool wrapper.
        threadPoolExecutor.setRejectedExecutionHandler(RejectedType.rejectedExecutionHandler(executorProperties.getRejectedHandler()));
        threadPoolExecutor.threadPoolProperties().setRejectedHandler(executorProperties.getRejectedHandler());
        // refresh copies the same values into the pool's properties again, including queue type
        // and capacity, so those recorded fields change for scheduled executors too.
        threadPoolExecutor.refresh(executorProperties);
    }
}
