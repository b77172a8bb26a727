/*
 * Consumes OTLP trace batches from the otlp_spans Kafka topic and turns every span from the
 * monitor-platform-tracer scope into a MonitorEvent that is handed to EventFlowService.collect.
 * Each message is parsed as protobuf TracesData and walked resource by resource and scope by
 * scope. Each span's attributes are folded into a JSON object: keys prefixed with traceData. go
 * into a nested string map, and the rest become top-level typed values. The object is then bound
 * to MonitorEvent through fastjson, and the message is acknowledged once, whether processing
 * succeeds or throws.
 */
package com.calnelor.monitoring.service.application.listener;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.monitoring.service.api.model.MonitorEvent;
import com.calnelor.monitoring.service.application.serivce.EventFlowService;

import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.trace.v1.ResourceSpans;
import io.opentelemetry.proto.trace.v1.ScopeSpans;
import io.opentelemetry.proto.trace.v1.Span;
import io.opentelemetry.proto.trace.v1.TracesData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

/**
 * 事件流消费监听
 */
@Component
@RequiredArgsConstructor
public class EventFlowListener {
    private static final Logger log = LoggerFactory.getLogger(EventFlowListener.class);
    private final EventFlowService eventFlowService;

    @KafkaListener(topics = "otlp_spans")
    public void onMessage(final byte[] buff, Acknowledgment ack) {
        try {
            // A payload that is not valid protobuf throws here and goes to the catch block, so
            // nothing from it is collected.
            TracesData tracesData = TracesData.parseFrom(buff);
            log.info("onMessage topic[{}] data[{}]", "otlp_spans", tracesData);
            List<ResourceSpans> resourceSpansList = tracesData.getResourceSpansList();
            for (ResourceSpans spans : resourceSpansList) {
                List<ScopeSpans> scopeSpansList = spans.getScopeSpansList();
                for (ScopeSpans scopeSpans : scopeSpansList) {
                    String name = scopeSpans.getScope().getName();
                    // Spans from any other instrumentation scope are skipped without being logged
                    // or collected.
                    if (StringUtils.equals(name,"monitor-platform-tracer")) {
                        List<Span> spansList = scopeSpans.getSpansList();
                        for (Span span : spansList) {
                            // Each span gets its own JSON object, so a key set by an earlier span
                            // does not carry over to a later span that lacks that key.
                            JSONObject data = new JSONObject();
                            List<KeyValue> attributesList = span.getAttributesList();
                            Map<String, String> traceData = new HashMap<>();
                            attributesList.forEach(keyValue -> {
                                if (keyValue.getKey().startsWith("traceData.")) {
                                    // The prefix is stripped, so traceData.orderNo is stored as
                                    // orderNo. The value is read as a string whatever its declared
                                    // type, and a repeated key keeps the last value.
                                    traceData.put(StringUtils.substringAfter(keyValue.getKey(), "traceData."), keyValue.getValue().getStringValue());
                                } else {
                                    Object value = null;
                                    // OTLP int values are 64-bit, so this yields a Long. Array,
                                    // key-value list, bytes or unset values leave value null.
                                    if (keyValue.getValue().hasIntValue()) {
                                        value = keyValue.getValue().getIntValue();
                                    } else if (keyValue.getValue().hasStringValue()) {
                                        value = keyValue.getValue().getStringValue();
                                    } else if (keyValue.getValue().hasBoolValue()) {
                                        value = keyValue.getValue().getBoolValue();
                                    } else if (keyValue.getValue().hasDoubleValue()) {
                                        value = keyValue.getValue().getDoubleValue();
                                    }
                                    data.put(keyValue.getKey(), value);
                                }
                            });
                            // Written after the attributes, so this nested map replaces any plain
                            // attribute that was itself named traceData.
                            data.put("traceData", traceData);

                            // Round-trips through JSON text so that fastjson binds the keys to
                            // MonitorEvent properties by name.
                            MonitorEvent monitorEvent = JSONObject.parseObject(data.toString(), MonitorEvent.class);
                            // The boolean result is ignored; collect logs and swallows its own
                            // insert failures, so one bad span does not stop the rest.
                            eventFlowService.collect(monitorEvent);
                        }
                    }
                }

            }
            ack.acknowledge();
        } catch (Exception e) {
            log.error("", e);
            // A message that fails to parse or convert fails the same way when delivered again, so
            // it is acknowledged too: a redelivery would only collect its earlier spans twice.
            ack.acknowledge();
        }
    }

}
