/*
 * Wraps each SQS delivery: parses the message properties as a JSON header map, logs, passes id,
 * header and body to the subclass's onMessage, and times the call with a Micrometer timer.
 * Failures are logged and rethrown, while the finally block logs the outcome and records the timer
 * either way.
 */
package com.calnelor.general.sqs;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.calnelor.general.starter.logger.annotation.Trace;
import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.listener.AbsSQSListener;

import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Timer;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public abstract class ObservableSqsListener extends AbsSQSListener {

//  抽象方法,子类实现真正消费逻辑
  public abstract boolean onMessage(String messageId, Map header, String msg);

  @Trace
  public boolean cusListener(SqsData sqsData) {
    long interval = 0;
    boolean result = false;
    Map header = null;
    String strProperties = sqsData.getProperties();
    // The sample starts before header parsing, so a JSON parse failure is also timed and tagged.
    Timer.Sample sample = Timer.start(Metrics.globalRegistry);
    String exceptionClass = "none";
    String queueName = sqsData.getQueueName();
    try {
      // Blank properties yield an empty map, so onMessage never receives a null header.
      header = StringUtils.isNotBlank(strProperties) ? JSON.parseObject(strProperties, Map.class) : Maps.newHashMap();
      log.info("SqsListener,onMessage start queueName:{}  onMessage=messageId:{} header:{} body:{}", queueName,sqsData.getMessageId(),header,sqsData.getMsg());
      sqsData.getContext();
      long start = System.currentTimeMillis();
      result = onMessage(sqsData.getMessageId(),header,sqsData.getMsg());
      long end = System.currentTimeMillis();
      // Only reached on success; after an exception, interval stays 0 and the end log reports 0
      // ms.
      interval = end - start;
    } catch (Exception e) {
      exceptionClass = e.getClass().getSimpleName();
      log.error("SqsListener,onMessage failed queueName:{} result:{} onMessage=messageId:{}", queueName,result,sqsData.getMessageId());
      log.error("SqsListener,onMessage failed", e);
      // The finally block still logs and records the metric before the exception propagates.
      throw e;
    } finally {
      log.info("SqsListener,onMessage end queueName:{} result:{} interval: {} ms ", queueName,result,interval);
      record(sample, queueName, exceptionClass);
    }
    return result;
  }
  private void record(Timer.Sample sample, String queueName,String exceptionClass) {
    // Tags are alternating key/value pairs, here action=receiveSQS and sqs=queueName, plus the
    // exception tag added in recordTime.
    recordTime(sample, "receive_data_from_sqs", exceptionClass, "action", "receiveSQS", "sqs", queueName);
  }
  /**
   * Tags must come in key/value pairs. Any error stopping the sample is only logged, so a metrics
   * failure cannot replace the listener's result or exception.
   */
  public void recordTime(Timer.Sample sample, String metricName,
      String exceptionClassName, String ...tags) {
    try {
      sample.stop(Timer.builder(metricName)
          .tags(tags)
          .tag("exception", exceptionClassName)
          .publishPercentileHistogram(false)
          .publishPercentiles(0.5, 0.9, 0.99)
          .register(Metrics.globalRegistry));
    } catch (Exception e) {
      log.error("recordTime error,metricName:{}", metricName,e);
    }
  }
}
