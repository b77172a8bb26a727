/*
 * Runs the logging starter in a test application on a random port, with a DingTalkReceiver app
 * started beside it for slow-request notices. Console output is captured so log lines can be
 * checked. The tests follow the MDC trace id through HTTP requests and responses, annotated method
 * calls, Feign and Rabbit messages, and executors wrapped by TTL. They also check request/response
 * logging, excluded paths and the slow notice. Tests leave ids in MDC on the test thread, so MDC
 * is cleared after each one.
 */
package com.calnelor.general.loggerapp;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.starter.logger.constants.LoggingConstants;
import com.calnelor.general.starter.logger.support.TraceSupportBeanPostProcessor;
import com.calnelor.general.starter.logger.web.LogRecordHolder;
import com.calnelor.stubs.server.DingTalkReceiver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.slf4j.TtlMDCAdapter;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Jobs of the logging starter in a running test application, with the DingTalk receiver stand-in
 * started in-process for the slow notice. Needs RabbitMQ on localhost:5672 (.ci/run starts one).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class LoggerStarterTest {

    /**
     * Feign interface built in feignRequestCarriesTraceId; the test expects /header to answer with
     * the trace id header it received.
     */
    public interface HeaderClient {
        @GetMapping("/header")
        String header();
    }

    /**
     * Created when the class loads on a free port, so its port is known before the application's
     * properties are resolved.
     */
    static final ConfigurableApplicationContext receiver = new SpringApplicationBuilder(DingTalkReceiver.class)
            .properties("server.port=0").run();

    @DynamicPropertySource
    static void receiverPort(DynamicPropertyRegistry registry) {
        // The application gets only the receiver's port, through the dingtalk.port property.
        registry.add("dingtalk.port", () -> receiver.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    static void stopReceiver() {
        receiver.close();
    }

    @Autowired
    TestRestTemplate rest;
    @Autowired
    LoggerTestApplication.Traced traced;
    @Autowired
    ApplicationContext context;
    @Autowired
    @Qualifier("traceRabbitTemplate")
    RabbitTemplate traceRabbitTemplate;
    @LocalServerPort
    int port;

    /** The response log lines are written after the client already has the answer. */
    static void awaitOutput(CapturedOutput out, String text) throws InterruptedException {
        // Up to 50 checks 100 ms apart, about five seconds, before the final assertion.
        for (int i = 0; i < 50 && !out.getOut().contains(text); i++) {
            Thread.sleep(100);
        }
        assertThat(out.getOut()).contains(text);
    }

    @AfterEach
    void clear() {
        // Without this, an id put by one test would look like an outer id to the next test on the
        // same thread.
        MDC.clear();
    }

    @Test
    void requestTraceIdIsReusedOrMadeAndSentBack(CapturedOutput out) throws InterruptedException {
        HttpHeaders headers = new HttpHeaders();
        headers.set(LoggingConstants.TRACE_ID, "given-id");
        // A given header value is reused: it comes back both in the response header and in the
        // /echo body.
        ResponseEntity<String> given = rest.exchange("/echo", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        assertThat(given.getHeaders().getFirst(LoggingConstants.TRACE_ID)).isEqualTo("given-id");
        assertThat(given.getBody()).isEqualTo("given-id");
        // The id appears in brackets in log lines written while the request runs.
        assertThat(out).contains("INFO [given-id]");
        awaitOutput(out, "trace filter end,clear traceId /echo");

        ResponseEntity<String> made = rest.getForEntity("/echo", String.class);
        // With no header a new id is made, 32 characters long, and the header and body carry the
        // same one.
        assertThat(made.getHeaders().getFirst(LoggingConstants.TRACE_ID)).hasSize(32).isEqualTo(made.getBody());

        ResponseEntity<String> failed = rest.exchange("/fail", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        // A failing handler still answers with the given id in the response header.
        assertThat(failed.getStatusCodeValue()).isEqualTo(500);
        assertThat(failed.getHeaders().getFirst(LoggingConstants.TRACE_ID)).isEqualTo("given-id");
    }

    @Test
    void requestAndResponseAreLoggedAndExcludedPathsSkip(CapturedOutput out) throws InterruptedException {
        ResponseEntity<String> answer = rest.postForEntity("/echo?a=1", "hello-body", String.class);
        assertThat(answer.getBody()).isEqualTo("hello-body");
        // bodyLength is the size in K: "hello-body" is 10 bytes, 10 / 1024 ≈ 0.0098, shown as
        // 0.01K.
        assertThat(out).contains("request[POST /echo],ip:127.0.0.1 ,queryString:a=1,body:hello-body,bodyLength:0.01K");
        awaitOutput(out, "response[POST /echo][200],ip:127.0.0.1 ,payload:hello-body,cost:[");

        // /health is excluded, so it gets neither a trace id header nor a request log line.
        ResponseEntity<String> health = rest.getForEntity("/health", String.class);
        assertThat(health.getHeaders().containsKey(LoggingConstants.TRACE_ID)).isFalse();
        assertThat(out).doesNotContain("request[GET /health]");
    }

    @Test
    void slowRequestIsLoggedAndNoticeReachesDingTalk(CapturedOutput out) throws InterruptedException {
        String traceId = rest.getForEntity("/slow", String.class).getHeaders().getFirst(LoggingConstants.TRACE_ID);
        assertThat(out).contains("request[GET /slow],ip:127.0.0.1 userId:0");
        awaitOutput(out, "response[GET /slow][200],ip:127.0.0.1 userId:0,cost:[");

        List<Map<String, Object>> messages = List.of();
        // The list is fetched again on every check, up to 100 checks 100 ms apart.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(100);
            messages = receiver.getBean(DingTalkReceiver.class).messages();
        }
        assertThat(messages).hasSize(1);
        assertThat(messages.get(0).get("access_token")).isEqualTo("slow");
        // The notice names the elapsed time against a 300 ms threshold, such as "interval: 512ms
        // (>)300ms", together with the response's trace id and the application name.
        assertThat((String) ((Map<?, ?>) messages.get(0).get("text")).get("content")).startsWith("slow\r\n")
                .containsPattern("interval: \\d+ms \\(>\\)300ms").contains("traceId: " + traceId, "appName: logger-test");
    }

    @Test
    void traceAnnotationMakesIdLogsAndClears(CapturedOutput out) {
        // The method returns the id it sees; with none set outside, a 32-character id is made for
        // the call and removed afterwards.
        String inside = traced.traced("arg-1");
        assertThat(inside).hasSize(32);
        assertThat(MDC.get(LoggingConstants.TRACE_ID)).isNull();
        assertThat(out).contains("trace method [Traced.traced] start.value:demo logParams:true,request:[arg-1]")
                .contains("INFO [" + inside + "]").contains("trace method [Traced.traced] end. cost[");

        // With an outer id set, the call reuses it and leaves it in MDC.
        MDC.put(LoggingConstants.TRACE_ID, "outer-id");
        assertThat(traced.traced("arg-4")).isEqualTo("outer-id");
        assertThat(MDC.get(LoggingConstants.TRACE_ID)).isEqualTo("outer-id");
    }

    @Test
    void logRecordMakesOwnIdOnlyWhenNoneIsSet(CapturedOutput out) {
        // Same rule for the log-record method: its own id only when MDC has none.
        String own = traced.recorded("arg-2");
        assertThat(own).hasSize(32);
        assertThat(MDC.get(LoggingConstants.TRACE_ID)).isNull();
        assertThat(out).contains("genInterceptor Method [Traced.recorded] title:记录 request:[arg-2] cost:[");

        MDC.put(LoggingConstants.TRACE_ID, "outer-id");
        assertThat(traced.recorded("arg-3")).isEqualTo("outer-id");
        assertThat(MDC.get(LoggingConstants.TRACE_ID)).isEqualTo("outer-id");

        // An expression title's variable map is gone once the call ends, so the thread holds no stack.
        traced.recordedExpression("arg-5");
        // Called outside any recorded method, putVariable is expected to log "stack after is null"
        // because no variable stack exists on this thread.
        LogRecordHolder.putVariable("after", 1);
        assertThat(out).contains("stack after is null");
    }

    @Test
    void feignRequestCarriesTraceId() {
        // A Feign client named "header" is built from the application context and pointed at the
        // running server's port.
        HeaderClient client = new FeignClientBuilder(context).forType(HeaderClient.class, "header")
                .url("http://localhost:" + port).build();
        MDC.put(LoggingConstants.TRACE_ID, "feign-id");
        assertThat(client.header()).isEqualTo("feign-id");
        MDC.clear();
        // With MDC empty, a 32-character id is still received.
        assertThat(client.header()).hasSize(32);
    }

    @Test
    void rabbitMessageKeepsTraceId() throws InterruptedException {
        MDC.put(LoggingConstants.TRACE_ID, "rabbit-id");
        // The empty exchange name is the AMQP default exchange, which routes by the routing key to
        // the queue named logger-test.
        traceRabbitTemplate.convertAndSend("", "logger-test", "hello");
        // The listener is expected to answer with the body and the id it saw, joined by a colon;
        // if nothing comes within ten seconds, poll returns null and the check fails.
        assertThat(LoggerTestApplication.RECEIVED.poll(10, TimeUnit.SECONDS)).isEqualTo("hello:rabbit-id");
    }

    @Test
    void mdcFollowsTtlPoolsAndConfiguredAnnotationIsInherited() throws Exception {
        assertThat(MDC.getMDCAdapter()).isInstanceOf(TtlMDCAdapter.class);
        ExecutorService pool = TtlExecutors.getTtlExecutorService(Executors.newSingleThreadExecutor());
        // This first task starts the pool's only thread while MDC is empty, so the next check
        // shows TTL passing the id at submit time rather than the thread inheriting it at
        // creation.
        pool.submit(() -> MDC.get(LoggingConstants.TRACE_ID)).get();
        MDC.put(LoggingConstants.TRACE_ID, "ttl-id");
        assertThat(pool.submit(() -> MDC.get(LoggingConstants.TRACE_ID)).get()).isEqualTo("ttl-id");
        // TraceContext.getTraceId reads the same value in the pooled thread.
        assertThat(pool.submit(TraceContext::getTraceId).get()).isEqualTo("ttl-id");
        pool.shutdown();

        assertThat(MarkedChild.class.getAnnotation(Marker.class)).isNotNull();

        // A subclass (like a proxy) of the configured type does not carry the annotation itself.
        context.getBean(TraceSupportBeanPostProcessor.class).postProcessBeforeInitialization(new TaggedBase() { }, "tagged");
        assertThat(TaggedChild.class.getAnnotation(Tagged.class)).isNotNull();
    }
}
