/*
 * Consumes records from a Kafka topic, logs the record's msgId header with its value serialized to
 * JSON, inserts an EventCollection row, and then acknowledges the record by hand.
 */
package com.calnelor.monitoring.service.application.listener;

import com.calnelor.general.utils.json.JsonUtil;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
public class KafkaMessageListener {
  private final EventCollectionMapper eventCollectionMapper;

  @KafkaListener(
      topics = {"monitoring-test-topic"}
  )
  public void onMessage(final ConsumerRecord<?, ?> consumerRecord, final Acknowledgment ack) {

    Headers headers = consumerRecord.headers();
    Object data = consumerRecord.value();
    // Starts empty, so a record without a msgId header is logged with an empty key.
    String msgId = "";
    // 取最后一个 msgId 头的值
    for (Header header : headers.headers("msgId")) {
      // Decodes the header bytes with the platform default charset.
      msgId = new String(header.value());
    }
    log.info("consumer msgKey[{}] data[{}]", msgId, JsonUtil.toJsonString(data));
    eventCollectionMapper.insert(new EventCollection());

    // The acknowledgment comes after the insert, so an exception from logging or the insert means
    // this record is never acknowledged.
    ack.acknowledge();
  }
}
