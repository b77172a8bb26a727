/*
 * Starts ElasticMQ in-process on a free port and creates an "orders" queue and a "failing" queue
 * with a 600-second visibility timeout. A test app boots two ObservableSqsListener beans, which
 * properties bind to these queues. The handlers record what they receive in static lists that the
 * tests poll. The first test checks that each orders message reaches its handler with its
 * attributes as the header, plus its body and a trace id in MDC. It also checks that each is timed
 * under receive_data_from_sqs and deleted, and that the "orders" thread pool exists afterwards but
 * did not yet at ApplicationStartedEvent. The second test checks that a thrown exception and a
 * false return both leave the message on the queue.
 */
package com.calnelor.general.sqs;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnelor.general.starter.logger.constants.LoggingConstants;
import com.calnelor.stubs.server.ElasticMqServer;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.wicp.tams.common.thread.ThreadPool;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.MessageAttributeValue;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * In a test application: two listener subclasses on queues of ElasticMQ started in-process.
 */
@SpringBootTest(properties = {
        "spring.application.name=sqs-test",
        "xplat.aws.sqs.listener.ordersListener.queueName=orders",
        "xplat.aws.sqs.listener.failingListener.queueName=failing",
        "common.apiext.thread.pool.orders.coreSize=2"})
class ObservableSqsListenerTest {

    // Each row is messageId, header map, body and the MDC trace id seen inside the handler, in
    // that order.
    static final List<Object[]> orders = new CopyOnWriteArrayList<>();
    static final List<String> failing = new CopyOnWriteArrayList<>();
    // One entry per ApplicationStartedEvent, saying whether the "orders" pool already existed at
    // that moment.
    static final List<Boolean> poolAtStarted = new CopyOnWriteArrayList<>();

    static SQSRestServer server;
    static int port;
    static SqsClient sqs;

    @BeforeAll
    static void startSqs() throws Exception {
        // The socket is opened and closed only to learn a free port number, which ElasticMQ then
        // binds; port is also read by the endpoint supplier, so this has to run before the context
        // resolves that property.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = ElasticMqServer.start(port);
        server.waitUntilStarted();
        // The endpoint override sends every call of this client to the local ElasticMQ port, and
        // the builder needs both a region and credentials.
        sqs = SqsClient.builder().endpointOverride(URI.create("http://localhost:" + port)).region(Region.US_EAST_1)
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("x", "x"))).build();
        sqs.createQueue(b -> b.queueName("orders"));
        // A message received but not deleted stays invisible for 600 seconds, so it is not
        // redelivered during the test, each failing message is handled once, and messagesLeft
        // still counts it as not visible.
        sqs.createQueue(b -> b.queueName("failing").attributes(Map.of(QueueAttributeName.VISIBILITY_TIMEOUT, "600")));
    }

    @DynamicPropertySource
    static void endpoint(DynamicPropertyRegistry registry) {
        registry.add("xplat.aws.sqs.endpoint", () -> "http://localhost:" + port);
    }

    @AfterAll
    static void stopSqs() {
        // The client is closed before the server it talks to is stopped.
        sqs.close();
        server.stopAndWait();
    }

    @Autowired
    MeterRegistry meterRegistry;

    @Test
    void receivesEachMessageWithParsedHeaderTracedAndTimedThenDeletesIt() throws Exception {
        String url = sqs.getQueueUrl(b -> b.queueName("orders")).queueUrl();
        // Two messages, each with a String attribute "tenant" of t1 or t2, which the handler is
        // expected to receive in its header map.
        for (String tenant : new String[]{"t1", "t2"}) {
            sqs.sendMessage(b -> b.queueUrl(url).messageBody("order of " + tenant).messageAttributes(Map.of(
                    "tenant", MessageAttributeValue.builder().dataType("String").stringValue(tenant).build())));
        }
        // Waits until both were handled and both were deleted, meaning no visible and no in-flight
        // messages remain.
        await(() -> orders.size() == 2 && messagesLeft(url) == 0);

        // Exactly one false: the event fired once, and the "orders" pool did not exist yet when it
        // did.
        assertThat(poolAtStarted).containsExactly(false);
        // After messages were handled the pool is registered under the name orders, the same name
        // used in the common.apiext.thread.pool.orders.coreSize property.
        assertThat(ThreadPool.getExecutorservicemap()).containsKey("orders");
        assertThat(orders).extracting(o -> (Object) ((Map<?, ?>) o[1]).get("tenant")).containsExactlyInAnyOrder("t1", "t2");
        assertThat(orders).extracting(o -> o[2]).containsExactlyInAnyOrder("order of t1", "order of t2");
        // Every handler call ran with a trace id in MDC.
        assertThat(orders).allSatisfy(o -> assertThat(o[3]).isNotNull());
        Timer timer = meterRegistry.find("receive_data_from_sqs")
                .tags("action", "receiveSQS", "sqs", "orders", "exception", "none").timer();
        assertThat(timer).isNotNull();
        // One timing per message, both with exception "none".
        assertThat(timer.count()).isEqualTo(2);
    }

    @Test
    void failedOrRefusedMessagesStayOnTheQueueAndTheTimerNamesTheException() throws Exception {
        String url = sqs.getQueueUrl(b -> b.queueName("failing")).queueUrl();
        sqs.sendMessage(b -> b.queueUrl(url).messageBody("boom"));
        sqs.sendMessage(b -> b.queueUrl(url).messageBody("refuse"));
        // Waits only for both handler calls, since neither message is deleted.
        await(() -> failing.size() == 2);

        // The half-second pause gives a delete that would follow the handler time to happen before
        // the count below.
        Thread.sleep(500);
        // Both stay on the queue as in-flight messages, because of the long visibility timeout.
        assertThat(messagesLeft(url)).isEqualTo(2);
        // "boom" throws, so its timing is tagged with the simple class name IllegalStateException;
        // "refuse" returns false without throwing, so its timing is tagged "none".
        assertThat(meterRegistry.find("receive_data_from_sqs")
                .tags("sqs", "failing", "exception", "IllegalStateException").timer().count()).isEqualTo(1);
        assertThat(meterRegistry.find("receive_data_from_sqs")
                .tags("sqs", "failing", "exception", "none").timer().count()).isEqualTo(1);
    }

    // Sums visible and in-flight counts; for example 0 visible and 2 not visible gives 2. Both are
    // the queue's approximate values.
    static int messagesLeft(String url) {
        Map<QueueAttributeName, String> attributes = sqs.getQueueAttributes(b -> b.queueUrl(url).attributeNames(
                QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES,
                QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES_NOT_VISIBLE)).attributes();
        return attributes.values().stream().mapToInt(Integer::parseInt).sum();
    }

    // Checks every 100 ms for up to 20 seconds, then checks once more so a timeout ends in an
    // assertion failure.
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {

        /**
         * The bean name matches the key in xplat.aws.sqs.listener.ordersListener.queueName, which
         * assigns this listener the orders queue.
         */
        @Bean
        ObservableSqsListener ordersListener() {
            return new ObservableSqsListener() {
                @Override
                public boolean onMessage(String messageId, Map header, String msg) {
                    orders.add(new Object[]{messageId, header, msg, MDC.get(LoggingConstants.TRACE_ID)});
                    // Returning true is what the first test expects to lead to the message being
                    // deleted.
                    return true;
                }
            };
        }

        @Bean
        ObservableSqsListener failingListener() {
            return new ObservableSqsListener() {
                @Override
                public boolean onMessage(String messageId, Map header, String msg) {
                    failing.add(msg);
                    if ("boom".equals(msg)) {
                        throw new IllegalStateException(msg);
                    }
                    // Returning false, like throwing, leaves the message on the queue.
                    return false;
                }
            };
        }

        @Bean
        ApplicationListener<ApplicationStartedEvent> poolAtStarted() {
            // Runs at ApplicationStartedEvent, recording whether the "orders" pool has been
            // created by then.
            return event -> poolAtStarted.add(ThreadPool.getExecutorservicemap().containsKey("orders"));
        }
    }
}
