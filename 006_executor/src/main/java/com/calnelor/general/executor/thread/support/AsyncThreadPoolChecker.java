/*
 * Periodically logs a health report for every MyThreadPoolExecutor bean in the Spring context.
 * configureTasks registers checkAsyncThreadPool under a cron trigger, each run finds the pools
 * through the context stored by setApplicationContext, and printInfo reads each pool's raw
 * ThreadPoolExecutor counters, logging at warn level when the queued backlog exceeds a quarter of
 * the configured queue size and at info otherwise.
 */
package com.calnelor.general.executor.thread.support;

import com.calnelor.general.executor.thread.MyThreadPoolExecutor;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

@EnableScheduling
public class AsyncThreadPoolChecker implements SchedulingConfigurer, ApplicationContextAware {

  private static final Logger log = LoggerFactory.getLogger(AsyncThreadPoolChecker.class);

  /**
   * Spring cron with a seconds field; the default fires at second 0 of every tenth minute.
   */
  @Value("${spring.schedule.thread.check.cron:0 0/10 * * * ?}")
  private String cron;

  private ApplicationContext applicationContext;

  @Override
  public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
    taskRegistrar.addTriggerTask(this::checkAsyncThreadPool, triggerContext -> {
      // A CronTrigger is rebuilt from the cron field for each scheduling decision and computes the
      // next fire time from the trigger context's record of earlier runs.
      return new CronTrigger(cron).nextExecutionTime(triggerContext);
    });
  }

  public void checkAsyncThreadPool() {

    // 找到异步线程池句柄
    Map<String, MyThreadPoolExecutor> executorMap = applicationContext
        .getBeansOfType(MyThreadPoolExecutor.class);

    // Beans are looked up on every run, so the report covers whatever pools exist at that moment;
    // each is labelled by its thread prefix, not its bean name.
    executorMap.forEach((beanName, myPool) -> printInfo(myPool.getThreadPrefix(), myPool));

  }

  /**
   * 打印异步线程池信息
   */
  private void printInfo(String name, MyThreadPoolExecutor myThreadPoolExecutor) {

    ThreadPoolExecutor threadPoolExecutor = myThreadPoolExecutor.concreteExecutor();
    // Read once so the same backlog figure appears in the message and in the threshold test below.
    long queueSize = threadPoolExecutor.getQueue().size();

    String msg = String.format(
        "线程池健康检查 " +
            "名称: %s " +
            "池大小: %d (" +
            "当前活动线程数: %d, " +
            "核心线程的数量: %d, " +
            "允许的最大线程数: %d, " +
            "曾经创建过的最大线程数: %d), " +
            "需要执行的总任务数: %d (完成任务数: %d)" +
            "(队列总大小: %d 排队任务数: %d) " +
            "Executor status:(isShutdown:%s, isTerminated:%s, isTerminating:%s)",
        name,
        threadPoolExecutor.getPoolSize(),
        threadPoolExecutor.getActiveCount(),
        threadPoolExecutor.getCorePoolSize(),
        threadPoolExecutor.getMaximumPoolSize(),
        threadPoolExecutor.getLargestPoolSize(),
        threadPoolExecutor.getTaskCount(),
        threadPoolExecutor.getCompletedTaskCount(),
        myThreadPoolExecutor.getBlockQueueSize(),
        queueSize,
        threadPoolExecutor.isShutdown(),
        threadPoolExecutor.isTerminated(),
        threadPoolExecutor.isTerminating());

    // Integer division: a configured size of 100 gives 25, so 26 queued tasks warn; any size below
    // 4 gives 0, so a single queued task warns.
    long warnQueueSize = myThreadPoolExecutor.getBlockQueueSize() / 4;

    if (queueSize > warnQueueSize) {
      log.warn("警告！线程池: {} 排队线程数超过总队列大小四分之一!! {}", name, msg);
    } else {
      log.info(msg);
    }

  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext)
      throws BeansException {
    this.applicationContext = applicationContext;
  }
}
