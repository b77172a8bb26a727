/*
 * Wraps a ScheduledThreadPoolExecutor, built once from the given properties under the thread
 * prefix "schedule", behind the MyThreadPoolExecutor interface. Work goes in through executor(),
 * which adds TransmittableThreadLocal propagation, while concreteExecutor() exposes the raw pool
 * so its live counters can be read; the size getters return configured property values, not the
 * pool's current state.
 */
package com.calnelor.general.executor.thread.executor;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.factory.ThreadPoolFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleThreadPoolExecutor implements MyThreadPoolExecutor {

  private static final Logger log = LoggerFactory.getLogger(ScheduleThreadPoolExecutor.class);

  private ThreadPoolProperties schedulePoolProperties ;

  private ScheduledThreadPoolExecutor executor ;

  public ScheduleThreadPoolExecutor(ThreadPoolProperties schedulePoolProperties) {

    this.schedulePoolProperties = schedulePoolProperties;
    // Only the prefix, core size, max size and keep-alive seconds reach the factory;
    // getThreadPrefix() returns a constant, so calling it here before construction finishes still
    // yields "schedule".
    this.executor =
        ThreadPoolFactory.createScheduledThreadPoolExecutor(
            getThreadPrefix(),
            schedulePoolProperties.getCorePoolSize(),
            schedulePoolProperties.getMaxPoolSize(),
            schedulePoolProperties.getKeepAliveSecond());
  }


  /**
   * 使用TTL方式
   *
   * @return TtlExecutors.getTtlExecutor(executor)
   */
  @Override
  public Executor executor() {
    // The TTL wrapper carries TransmittableThreadLocal values from the submitting thread into each
    // task, while tasks still run on the pool held in the executor field.
    return TtlExecutors.getTtlExecutor(executor);
  }

  @Override
  public ThreadPoolExecutor concreteExecutor() {
    return executor;
  }

  @Override
  public int getKeepAliveSecond() {
    return schedulePoolProperties.getKeepAliveSecond();
  }

  @Override
  public int getCorePoolSize() {
    return schedulePoolProperties.getCorePoolSize();
  }

  @Override
  public int getMaxPoolSize() {
    return schedulePoolProperties.getMaxPoolSize();
  }

  @Override
  public int getBlockQueueSize() {
    return schedulePoolProperties.getBlockQueueSize();
  }

  @Override
  public String getThreadPrefix() {
    return "schedule";
  }
}
