/*
 * Runs the alarm starter without a web server and sends real messages to the in-process DingTalk
 * receiver. The configuration has three notifies. The default notify covers unknown notify ids.
 * The exception notify excludes IllegalArgumentException and keeps only frames from
 * com.calnelor.general.alarm. The executor notify has no keyword. The webhook tokens default,
 * exception and executor let each test pick out its own messages from the shared receiver.
 */
package com.calnelor.general.alarm;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnelor.general.alarm.message.NotifyId;
import com.calnelor.general.alarm.message.handler.content.ExecutorConstants;
import com.calnelor.general.alarm.service.AlarmService;

import io.vavr.Tuple;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The ${dingtalk.port} placeholder in the webhooks resolves through the property that receiverPort
 * registers. The exception notify's 60-second interval and its receives mobile number are what the
 * first test checks.
 */
@SpringBootTest(classes = AlarmTestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "spring.application.name=alarm-test",
        "xforce.gen-tool.alarm.default-notify.enabled=true",
        "xforce.gen-tool.alarm.default-notify.keyword=通知",
        "xforce.gen-tool.alarm.default-notify.notify-id=default",
        "xforce.gen-tool.alarm.default-notify.platforms[0].platform=DING",
        "xforce.gen-tool.alarm.default-notify.platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=default",
        "xforce.gen-tool.alarm.default-notify.tag=test",
        "xforce.gen-tool.alarm.notifies[0].enabled=true",
        "xforce.gen-tool.alarm.notifies[0].exception.exclude-exceptions[0]=java.lang.IllegalArgumentException",
        "xforce.gen-tool.alarm.notifies[0].exception.include-stack-trace-packages=com.calnelor.general.alarm",
        "xforce.gen-tool.alarm.notifies[0].interval-seconds=60",
        "xforce.gen-tool.alarm.notifies[0].keyword=告警",
        "xforce.gen-tool.alarm.notifies[0].notify-id=exception-notify-id",
        "xforce.gen-tool.alarm.notifies[0].platforms[0].platform=DING",
        "xforce.gen-tool.alarm.notifies[0].platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=exception",
        "xforce.gen-tool.alarm.notifies[0].receives=13800000000",
        "xforce.gen-tool.alarm.notifies[1].enabled=true",
        "xforce.gen-tool.alarm.notifies[1].notify-id=executor-notify-id",
        "xforce.gen-tool.alarm.notifies[1].platforms[0].platform=DING",
        "xforce.gen-tool.alarm.notifies[1].platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=executor"})
class AlarmServiceTest {

    // Initialised before the Spring context, so its port can be read when dynamic properties are
    // resolved.
    static final ConfigurableApplicationContext receiver = AlarmTestApplication.startReceiver();

    @DynamicPropertySource
    static void receiverPort(DynamicPropertyRegistry registry) {
        registry.add("dingtalk.port", () -> receiver.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    static void stopReceiver() {
        receiver.close();
    }

    @Autowired
    AlarmService alarmService;

    @Test
    void alarmSkipsExcludedExceptionsAndKeepsConfiguredFrames() throws Exception {
        // The trailing arguments are key/value pairs; "orderId", "42" is expected to show as
        // "parames：orderId:42".
        alarmService.alarm("trace-1", new RuntimeException("库存不足"), "orderId", "42");
        // IllegalArgumentException is listed under exclude-exceptions, so this call must send
        // nothing.
        alarmService.alarm("trace-3", new IllegalArgumentException("excluded"));

        // The first wait returns as soon as one message is present. The one-second sleep then
        // gives any message for the excluded exception time to arrive, so that the size check
        // below can prove it was skipped.
        AlarmTestApplication.received(receiver, "exception", 1);
        Thread.sleep(1000);
        List<Map<String, Object>> messages = AlarmTestApplication.received(receiver, "exception", 1);
        assertThat(messages).hasSize(1);
        Map<String, Object> message = messages.get(0);
        assertThat(message.get("msgtype")).isEqualTo("text");
        String text = (String) ((Map<?, ?>) message.get("text")).get("content");
        assertThat(text).startsWith("[告警]").contains("traceId:trace-1", "appName：alarm-test", "env：default-test",
                "parames：orderId:42", "java.lang.RuntimeException: 库存不足", "times：1");
        // Takes the text between the "stackTrace：" and "times：" labels. Frames are separated by
        // "\r\n", and each one must come from the configured package.
        String stackTrace = text.substring(text.indexOf("stackTrace：") + "stackTrace：".length(), text.indexOf("times："));
        assertThat(Arrays.stream(stackTrace.trim().split("\r\n")))
                .isNotEmpty()
                .allMatch(frame -> frame.startsWith("com.calnelor.general.alarm."));
        // The receives setting turns into the @ list of mobile numbers.
        assertThat(((Map<?, ?>) message.get("at")).get("atMobiles")).isEqualTo(List.of("13800000000"));
    }

    @Test
    void noticeUsesTheTemplateOfItsNotifyIdOrTheDefaultOne() throws Exception {
        // The EXECUTOR notice carries named values as tuples. The threshold 80 is expected to
        // render with a percent sign as "告警阈值：80%".
        alarmService.sendNotice(NotifyId.EXECUTOR, "pool-a", "trace-e",
                Tuple.of(ExecutorConstants.NAME, "pool-a"), Tuple.of(ExecutorConstants.ACTIVE_COUNT, 3),
                Tuple.of(ExecutorConstants.ALARM_THRESHOLD, 80));
        // No notify has this id, so the default notify must send it as plain text, with its
        // keyword on the first line and "key: value" lines.
        alarmService.sendNotice("no-such-notify-id", "key-u", "trace-u", Tuple.of("order", "7"));

        Map<String, Object> executor = AlarmTestApplication.received(receiver, "executor", 1).get(0);
        assertThat(executor.get("msgtype")).isEqualTo("markdown");
        Map<?, ?> markdown = (Map<?, ?>) executor.get("markdown");
        assertThat(markdown.get("title")).isEqualTo("线程池运行告警");
        assertThat((String) markdown.get("text")).contains("线程池：pool-a", "服务：alarm-test", "活跃线程数：3",
                "告警阈值：80%", "环境：test");

        Map<String, Object> plain = AlarmTestApplication.received(receiver, "default", 1).get(0);
        assertThat(plain.get("msgtype")).isEqualTo("text");
        // times counts sends for the key; the first send is 1.
        assertThat((String) ((Map<?, ?>) plain.get("text")).get("content")).startsWith("通知\r\n")
                .contains("order: 7", "times: 1", "appName: alarm-test", "env: default-test", "traceId: trace-u", "tag: test");
    }
}
