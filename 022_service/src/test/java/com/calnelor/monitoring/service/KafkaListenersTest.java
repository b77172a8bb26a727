/*
 * Runs the service against an embedded broker with one partition and publishes raw bytes to both
 * topics the service listens on. It then polls the store and the committed offset of the
 * monitoring-service consumer group until the listeners have finished. The earliest offset reset
 * lets a listener read records sent before its group has any committed offset. await turns
 * asynchronous consumption into a check with a limit of about 30 seconds.
 */
package com.calnelor.monitoring.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;

import io.opentelemetry.proto.common.v1.AnyValue;
import io.opentelemetry.proto.common.v1.InstrumentationScope;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.trace.v1.ResourceSpans;
import io.opentelemetry.proto.trace.v1.ScopeSpans;
import io.opentelemetry.proto.trace.v1.Span;
import io.opentelemetry.proto.trace.v1.TracesData;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The service's two Kafka listeners with its own consumer settings, against an in-process broker.
 */
@SpringBootTest(properties = {"spring.kafka.bootstrap-servers=${spring.embedded.kafka.brokers}",
    "spring.kafka.consumer.auto-offset-reset=earliest"})
@EmbeddedKafka(partitions = 1, topics = {"otlp_spans", "monitoring-test-topic"})
@ExtendWith(OutputCaptureExtension.class)
class KafkaListenersTest {

    @Autowired
    private EmbeddedKafkaBroker broker;
    @Autowired
    private EventFlowMapper eventFlowMapper;
    @Autowired
    private EventCollectionMapper eventCollectionMapper;

    @Test
    void spansOfTheMonitorScopeBecomeEventFlowsThenTheRecordIsAcknowledged() throws Exception {
        // The first span carries a chain and an integer interval, sent as an int AnyValue rather
        // than a string.
        Span first = span("job1-a", kv("chain", "job1-chain"),
            KeyValue.newBuilder().setKey("interval").setValue(AnyValue.newBuilder().setIntValue(5)).build());
        Span second = span("job1-b");
        // One resource with two scopes. Only the span of the other-tracer scope is missing from
        // the flows checked below.
        TracesData data = TracesData.newBuilder().addResourceSpans(ResourceSpans.newBuilder()
            .addScopeSpans(scope("monitor-platform-tracer", first, second))
            .addScopeSpans(scope("other-tracer", span("job1-other")))).build();

        send(new ProducerRecord<>("otlp_spans", data.toByteArray()));

        // Polls until both flows are stored; the exact list below then also shows that the other
        // scope's span was not stored for this trace.
        await(() -> eventFlowMapper.findByTraceId("job1-trace").size() >= 2);
        List<EventFlow> flows = eventFlowMapper.findByTraceId("job1-trace");
        assertThat(flows).extracting(EventFlow::getEventType).containsExactly("job1-a", "job1-b");
        // the second span has no chain or interval of its own and takes none of the first's
        assertThat(flows).extracting(EventFlow::getChain).containsExactly("job1-chain", null);
        assertThat(flows).extracting(EventFlow::getInterval).containsExactly(5L, null);
        // Each traceData.orderNo attribute ends up under the key orderNo in the flow's JSON
        // traceData.
        assertThat(flows.get(0).getTraceData()).contains("\"orderNo\":\"NO-job1-a\"");
        assertThat(flows.get(1).getTraceData()).contains("\"orderNo\":\"NO-job1-b\"");
        // A committed offset of 1 means the single record was acknowledged after processing.
        await(() -> committed("otlp_spans") == 1);
    }

    @Test
    void aTestTopicMessageLogsTheLastMsgIdAndInsertsAnEventCollection(CapturedOutput output) throws Exception {
        // Counts the rows before sending, because other tests write to the same store.
        long before = count();
        ProducerRecord<byte[], byte[]> record = new ProducerRecord<>("monitoring-test-topic", "{}".getBytes());
        // Two msgId headers on one record; the log line must quote the last one.
        record.headers().add("msgId", "job2-first".getBytes()).add("msgId", "job2-last".getBytes());

        send(record);

        // Exactly one new event collection row appears.
        await(() -> count() == before + 1);
        assertThat(output).contains("consumer msgKey[job2-last]");
        await(() -> committed("monitoring-test-topic") == 1);
    }

    // Every span gets traceId job1-trace, its type as both name and eventType, and an orderNo
    // derived from the type. Any extra attributes are added after these.
    private Span span(String eventType, KeyValue... more) {
        return Span.newBuilder().setName(eventType).addAttributes(kv("traceId", "job1-trace"))
            .addAttributes(kv("eventType", eventType)).addAttributes(kv("traceData.orderNo", "NO-" + eventType))
            .addAllAttributes(List.of(more)).build();
    }

    private static ScopeSpans scope(String name, Span... spans) {
        return ScopeSpans.newBuilder().setScope(InstrumentationScope.newBuilder().setName(name))
            .addAllSpans(List.of(spans)).build();
    }

    private static KeyValue kv(String key, String value) {
        return KeyValue.newBuilder().setKey(key).setValue(AnyValue.newBuilder().setStringValue(value)).build();
    }

    private void send(ProducerRecord<byte[], byte[]> record) throws Exception {
        Map<String, Object> props = KafkaTestUtils.producerProps(broker);
        try (KafkaProducer<byte[], byte[]> producer =
                 new KafkaProducer<>(props, new ByteArraySerializer(), new ByteArraySerializer())) {
            producer.send(record).get();
        }
    }

    private long count() {
        // A page of one row is enough, since only the summary total is read.
        return eventCollectionMapper.findPageByEventCollection(new EventCollection(), 1, 1).getSummary().getTotal();
    }

    private long committed(String topic) {
        try {
            // Reads the committed offset of partition 0 for the service's consumer group. Before
            // the first commit there is none, and it becomes -1 so the equality checks fail and
            // polling goes on.
            var offset = KafkaTestUtils.getCurrentOffset(broker.getBrokersAsString(), "monitoring-service", topic, 0);
            return offset == null ? -1 : offset.offset();
        } catch (Exception e) {
            // An exception while reading the offset also counts as not committed yet.
            return -1;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 tries, 100 ms apart, which is about 30 seconds in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Evaluates the condition once more, so a timeout ends as a plain failed assertion.
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
