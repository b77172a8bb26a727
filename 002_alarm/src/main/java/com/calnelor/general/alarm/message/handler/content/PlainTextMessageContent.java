/*
 * Builds a plain-text robot message: caller-supplied key/value tuples are merged with fixed fields
 * (project name, environment, host, trace id, tag) into one ordered map. The map is rendered as
 * "key: value" lines under the configured keyword and returned as an unfinished TEXT request
 * builder.
 */
package com.calnelor.general.alarm.message.handler.content;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.IpUtil;
import com.calnelor.general.alarm.message.handler.ContentType;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;

import io.vavr.Tuple2;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("plainTextMessageContent")
public class PlainTextMessageContent implements MessageContentTemplate {

  private static final Logger log = LoggerFactory.getLogger(PlainTextMessageContent.class);

  @Override
  public String getNotifyId() {
    return "default";
  }

  @Override
  public RobotMessageRequest.RobotMessageRequestBuilder buildNoticeMessage(NotifyProperties notifyProperties,
                                                       String traceId, Tuple2<String, Object>... tuple2s) {
    // A LinkedHashMap keeps the caller's tuples first, in call order. A tuple whose key matches a
    // fixed field such as "env" is overwritten by the fixed value but keeps its earlier position.
    Map<String, Object> messageContent = Maps.newLinkedHashMap();
    Arrays.stream(tuple2s).forEach(t->messageContent.put(t._1(), t._2()));
    messageContent.put("appName", notifyProperties.getProjectName());
    messageContent.put("env", Joiner.on("-").join(System.getProperty("apollo.cluster"), System.getProperty("env")));
    messageContent.put("host", IpUtil.getHostname());
    messageContent.put("traceId", traceId);
    messageContent.put("tag", notifyProperties.getTag());
    // For a tuple ("error", "boom") the text after the keyword line starts "error:
    // boom\r\nappName: ...".
    String message = Joiner.on("\r\n").withKeyValueSeparator(": ").join(messageContent);
    String text = notifyProperties.getKeyword() + "\r\n" + message;
    return RobotMessageRequest.builder().msgtype(ContentType.TEXT).text(text);
  }
}
