/*
 * Renders a thread-pool alert as a markdown robot message. A format template is read from the
 * classpath file "message/ding-executor.txt" through Singleton.get, keyed by its path. Its
 * positional placeholders are filled with values looked up by name in the caller's key/value
 * tuples, plus the env system property, project name, hostname, notify interval and current time.
 * The builder is returned unfinished so the caller can add platform and config details.
 */
package com.calnelor.general.alarm.message.handler.content;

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

@Component("executorMessageContent")
public class ExecutorMessageContent implements MessageContentTemplate {
    private final static Logger log = LoggerFactory.getLogger(ExecutorMessageContent.class);


    @Override
    public String getNotifyId() {
        // RobotSendMessageService asks AlarmContext for a template by the notice's notifyId, so
        // this value ties the template to that notifyId.
        return "executor-notify-id";
    }

    @Override
    public RobotMessageRequest.RobotMessageRequestBuilder buildNoticeMessage(NotifyProperties notifyProperties, String traceId, Tuple2<String, Object>... tuple2s) {
        final String dingAlarmTxtKey = "message/ding-executor.txt";
        String alarmContentTxt = Singleton.get(dingAlarmTxtKey, () -> readUtf8String(dingAlarmTxtKey));
        // All 22 arguments fill the template's placeholders in order; too few placeholder
        // arguments throw MissingFormatArgumentException, and extra ones are ignored. A missing
        // threshold renders as a bare "%", and an unset env system property prints "null" under
        // %s.
        String text = String.format(alarmContentTxt,
                System.getProperty("env"),
                getContent("name", tuple2s),
                notifyProperties.getProjectName(),
                IpUtil.getHostname(),
                getContent("NotifyType", tuple2s),
                getContent("alarmThreshold", tuple2s) + "%",//告警阈值
                getContent("alarmCurrentThreshold", tuple2s) + "%",//当前阈值
                getContent("PoolSize", tuple2s),
                getContent("CorePoolSize", tuple2s),
                getContent("MaximumPoolSize", tuple2s),
                getContent("ActiveCount", tuple2s),
                getContent("LargestPoolSize", tuple2s),
                getContent("TaskCount", tuple2s),
                getContent("CompletedTaskCount", tuple2s),
                getContent("QueueType", tuple2s),
                getContent("QueueCapacity", tuple2s),
                getContent("QueueSize", tuple2s),
                getContent("remainingCapacity", tuple2s),
                getContent("RejectedExecutionHandler", tuple2s),
                getContent("rejectTaskCount", tuple2s),
                notifyProperties.getIntervalSeconds(),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

        // Only the message type, title and text are set; the caller adds the platform and notify
        // properties before build().
        return RobotMessageRequest.builder()
                .msgtype(ContentType.MARKDOWN)
                .title("线程池运行告警")
                .text(text);
    }

    /**
     * The first tuple whose key matches exactly, case-sensitively, wins; with ("PoolSize", 8) this
     * returns 8, and an absent key returns "" so the slot prints empty.
     */
    private Object getContent(String tupleKey, Tuple2<String, Object>... tuple2s) {
        return Arrays.stream(tuple2s).filter(t -> StringUtils.equals(t._1, tupleKey))
                .findFirst().map(Tuple2::_2).orElse("");
    }

    /**
     * IOException, for example from a missing resource, is rethrown unchecked to the caller.
     */
    @SneakyThrows
    private String readUtf8String(String path) {
        final int endFlagCode = -1;
        final ClassPathResource classPathResource = new ClassPathResource(path);
        try (final InputStream inputStream = classPathResource.getInputStream();
             final BufferedInputStream bis = new BufferedInputStream(inputStream);
             final ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            // The file is copied one byte at a time until read() returns -1; the buffered stream
            // keeps each read off the underlying stream.
            int result = bis.read();
            while (result != endFlagCode) {
                buf.write(result);
                result = bis.read();
            }
            // The bytes are decoded only once they are all collected, so multibyte UTF-8
            // characters are never split.
            return buf.toString("UTF-8");
        }
    }
}
