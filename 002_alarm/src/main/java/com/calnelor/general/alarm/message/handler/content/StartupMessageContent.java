/*
 * Builds a startup announcement as a Markdown robot message. A text template is loaded from the
 * classpath through Singleton.get, keyed by its resource path. It is filled with the environment,
 * project name, host, the caller's "health" tuple value and the current time, and the title
 * carries the project name.
 */
package com.calnelor.general.alarm.message.handler.content;

import com.google.common.base.Joiner;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.IpUtil;
import com.calnelor.general.alarm.message.Singleton;
import com.calnelor.general.alarm.message.handler.ContentType;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;

import io.vavr.Tuple2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * 启动通知模板消息
 */
@Component("startupMessageContent")
public class StartupMessageContent implements MessageContentTemplate {

  private static final Logger log = LoggerFactory.getLogger(StartupMessageContent.class);

  @Override
  public String getNotifyId() {
    return "startup-notify-id";
  }

  @Override
  public RobotMessageRequest.RobotMessageRequestBuilder buildNoticeMessage(NotifyProperties notifyProperties,
                                                       String traceId, Tuple2<String, Object>... tuple2s) {
    String dingAlarmTxtKey = "message/ding-startup.txt";
    String alarmContentTxt =
        Singleton.get(dingAlarmTxtKey, () -> readUtf8String(dingAlarmTxtKey));
    // These arguments fill the template's format specifiers in this order. Both system properties
    // must be set, because a Joiner without useForNull rejects null parts.
    String text = String.format(alarmContentTxt, Joiner.on("-").join(System.getProperty("apollo.cluster"), System.getProperty("env")),
        notifyProperties.getProjectName(), IpUtil.getHostname(),
        getContent("health", tuple2s),
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    return RobotMessageRequest.builder().msgtype(ContentType.MARKDOWN)
        .title("服务上线："+ notifyProperties.getProjectName())
        .text(text);
  }

  /**
   * Returns the value of the first tuple whose key equals tupleKey, using a null-safe comparison.
   * When no tuple matches it returns an empty string, so a missing health entry prints as blank.
   */
  private Object getContent(String tupleKey, Tuple2<String, Object>... tuple2s){
    return Arrays.stream(tuple2s)
        .filter(t->StringUtils.equals(t._1(), tupleKey))
        .findFirst()
        .map(t->t._2())
        .orElse("");
  }

  /**
   * 将放在Resource中的txt文件转换成字符串
   */
  @SneakyThrows
  private String readUtf8String(String path) {
    // @SneakyThrows lets an IOException, for example from a missing resource, propagate without
    // being declared.
    int endFlagCode = -1;
    ClassPathResource classPathResource = new ClassPathResource(path);
    try (InputStream inputStream = classPathResource.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
      // Copies the resource one byte at a time until read() signals end of stream with -1. Only
      // then is the whole buffer decoded as UTF-8, so multi-byte characters are never split.
      int result = bis.read();
      while (result != endFlagCode) {
        buf.write(result);
        result = bis.read();
      }
      return buf.toString("UTF-8");
    }
  }
}
