/*
 * Periodically health-checks every MyThreadPoolExecutor bean and raises alarms. Spring supplies
 * the context through setApplicationContext, and configureTasks schedules checkAsyncThreadPool on
 * a cron read from the properties. Each run computes active-thread and queue usage as whole
 * percentages. When one exceeds its threshold, AlarmControlHandler decides whether to send through
 * the optional AlarmService, and a warning built with info() is logged either way. It also exposes
 * Micrometer ExecutorServiceMetrics that bind every pool to the global registry.
 */
package com.calnelor.general.executor.monitor;

import com.calnelor.general.alarm.service.AlarmService;
import com.calnelor.general.executor.DynamicThreadPoolManager;
import com.calnelor.general.executor.alarm.AlarmControlHandler;
import com.calnelor.general.executor.alarm.NotifyType;
import com.calnelor.general.executor.plugin.TaskRejectCountRecordPlugin;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;

import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class AsyncThreadPoolMonitor implements SchedulingConfigurer , ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(AsyncThreadPoolMonitor.class);

    private final DynamicThreadPoolProperties dynamicThreadPoolProperties;

    private final AlarmControlHandler alarmControlHandler;

    private ApplicationContext applicationContext;

    /**
     * When no AlarmService bean exists, the Optional is empty and threshold breaches are only
     * logged.
     */
    @Autowired
    private Optional<AlarmService> alarmService;

    /**
     * Binds only the pools present when this bean is created; pools that appear later get no
     * metrics.
     */
    @Bean
    public List<ExecutorServiceMetrics> executorServiceMetrics() {
        Map<String, MyThreadPoolExecutor> executorMap = applicationContext.getBeansOfType(MyThreadPoolExecutor.class);
        return executorMap.entrySet().stream()
                .map(entry -> {
                    // Meters the underlying ThreadPoolExecutor under the pool's own name, with no
                    // extra tags.
                    ExecutorServiceMetrics esm = new ExecutorServiceMetrics(
                            entry.getValue().concreteExecutor(),
                            entry.getValue().name(),
                            Tags.empty());
                    esm.bindTo(Metrics.globalRegistry);
                    return esm;
                }).collect(Collectors.toList());
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        // The trigger builds a new CronTrigger each time it computes the next run, re-reading
        // alarmCron, so a changed expression applies from the next scheduling.
        taskRegistrar.addTriggerTask(this::checkAsyncThreadPool,
                triggerContext -> new CronTrigger(dynamicThreadPoolProperties.getAlarmCron())
                        .nextExecutionTime(triggerContext));
    }

    public void checkAsyncThreadPool() {
        // Re-queries the context on every run; bean names are ignored and alarms use each pool's
        // name().
        Map<String, MyThreadPoolExecutor> executorMap = applicationContext.getBeansOfType(MyThreadPoolExecutor.class);
        executorMap.forEach((beanName, myPool) -> alarm(myPool.name(), myPool));
    }

    private void alarm(String name, MyThreadPoolExecutor myThreadPoolExecutor) {
        // Activity is checked before queue capacity; each check alarms on its own.
        alarmActive(myThreadPoolExecutor);
        alarmCapacity(myThreadPoolExecutor);
    }

    private String info(MyThreadPoolExecutor myThreadPoolExecutor) {
        final ThreadPoolExecutor executor = myThreadPoolExecutor.concreteExecutor();
        String msg = String.format("线程池健康检查 " +
                        "名称: %s " +
                        "池大小: %d (" +
                        "当前活动线程数: %d, 核心线程的数量: %d, 允许的最大线程数: %d, 曾经创建过的最大线程数: %d" +
                        "), 需要执行的总任务数: %d (完成任务数: %d)(队列总大小: %d 排队任务数: %d) " +
                        "Executor status:(isShutdown:%s, isTerminated:%s, isTerminating:%s)",
                myThreadPoolExecutor.name(),
                executor.getPoolSize(),
                executor.getActiveCount(),
                executor.getCorePoolSize(),
                executor.getMaximumPoolSize(),
                executor.getLargestPoolSize(),
                executor.getTaskCount(),
                executor.getCompletedTaskCount(),
                myThreadPoolExecutor.threadPoolProperties().getQueueCapacity(),
                executor.getQueue().size(),
                executor.isShutdown(),
                executor.isTerminated(),
                executor.isTerminating());

        final StringBuilder sb = new StringBuilder(msg);
        // 追加拒绝任务数 (仅当注册了拒绝计数插件时)
        DynamicThreadPoolManager.threadPoolPluginSupport(myThreadPoolExecutor.name()).ifPresent(support -> {
            // Looks the plugin up by id and type; if it is absent, nothing is appended.
            final Optional<TaskRejectCountRecordPlugin> taskRejectCountRecordPlugin = support.getThreadPoolPluginManager()
                    .getPluginOfType(TaskRejectCountRecordPlugin.PLUGIN_ID, TaskRejectCountRecordPlugin.class);
            taskRejectCountRecordPlugin.ifPresent(plugin -> {
                sb.append(",");
                sb.append("rejectTaskCount:");
                sb.append(plugin.getRejectCountNum());
            });
        });
        return sb.toString();
    }

    /**
     * 队列容量计算告警
     *
     * @param myThreadPoolExecutor MyThreadPoolExecutor
     */
    private void alarmCapacity(MyThreadPoolExecutor myThreadPoolExecutor) {
        ThreadPoolExecutor threadPoolExecutor = myThreadPoolExecutor.concreteExecutor();
        BlockingQueue blockingQueue = threadPoolExecutor.getQueue();
        int queueSize = blockingQueue.size();
        // Live total capacity: 30 queued plus 70 remaining gives 100, so divide yields 30.
        int capacity = queueSize + blockingQueue.remainingCapacity();
        // For a zero-capacity queue, 0/0 is NaN and casts to 0, so no alarm is raised.
        int divide = divide(queueSize, capacity);
        // Strictly greater: usage exactly at the threshold does not alarm.
        if (divide > dynamicThreadPoolProperties.getAlarmCapacityThreshold()) {
            final boolean sendAlarm = alarmControlHandler.isSendAlarm(myThreadPoolExecutor.name(), NotifyType.CAPACITY);
            final String warnMessage = "告警！线程池: " + myThreadPoolExecutor.name() + " 排队任务数超过总队列大小 > "
                    + dynamicThreadPoolProperties.getAlarmCapacityThreshold() + "% " + info(myThreadPoolExecutor);

            if (sendAlarm) {
                alarmService.ifPresent(alarm -> alarm.alarm("traceId",
                    new IllegalStateException(warnMessage)));
            }
            // Logged whenever the threshold is exceeded, even when sending is suppressed; the flag
            // shows which case occurred.
            log.warn(warnMessage + " sendAlarm:{}", sendAlarm);
        }
    }

    /**
     * 活跃线程数计算告警
     *
     * @param myThreadPoolExecutor MyThreadPoolExecutor
     */
    private void alarmActive(MyThreadPoolExecutor myThreadPoolExecutor) {
        ThreadPoolExecutor threadPoolExecutor = myThreadPoolExecutor.concreteExecutor();
        int maximumPoolSize = threadPoolExecutor.getMaximumPoolSize();
        // Example: 9 active of a maximum of 10 gives 90; ThreadPoolExecutor never allows a maximum
        // of 0.
        double divide = divide(threadPoolExecutor.getActiveCount(), maximumPoolSize);
        if (divide > dynamicThreadPoolProperties.getAlarmActiveThreshold()) {
            final String warnMessage = "告警！线程池: " + myThreadPoolExecutor.name() + " active thread 超过总线程 > "
                    + dynamicThreadPoolProperties.getAlarmActiveThreshold() + "% " + info(myThreadPoolExecutor);
            final boolean sendAlarm = alarmControlHandler.isSendAlarm(myThreadPoolExecutor.name(), NotifyType.ACTIVITY);
            if (sendAlarm) {
                alarmService.ifPresent(alarm -> alarm.alarm("traceId",
                    new IllegalStateException(warnMessage)));
            }
            log.warn(warnMessage + " sendAlarm:{}", sendAlarm);
        }
    }

    /**
     * Returns num1/num2 as a percentage truncated toward zero, so 2 of 3 gives 66. A zero divisor
     * yields Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0.
     */
    private int divide(int num1, int num2) {
        return (int) ((Double.parseDouble(num1 + "") / Double.parseDouble(num2 + "")) * 100);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stored for the metrics bean and every scheduled check, both of which read beans from it.
        this.applicationContext = applicationContext;
    }

    /**
     * Constructor injection makes properties and alarm control final and available before any
     * scheduled run.
     */
    public AsyncThreadPoolMonitor(final DynamicThreadPoolProperties dynamicThreadPoolProperties,
                                  final AlarmControlHandler alarmControlHandler) {
        this.dynamicThreadPoolProperties = dynamicThreadPoolProperties;
        this.alarmControlHandler = alarmControlHandler;
    }
}
