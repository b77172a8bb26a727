package com.calnelor.stubs.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Stand-in for the Kafka cluster the monitoring service consumes from (a server of an outside
 * service that cannot be had here): a real single-node Kafka broker (with its ZooKeeper) from
 * spring-kafka-test's {@link EmbeddedKafkaBroker}, topics {@code otlp_spans} and
 * {@code monitoring-test-topic} created. Port: {@code --kafka.stub.port} (default 9092);
 * partitions per topic: {@code --kafka.stub.partitions} (default 1).
 */
@EnableAutoConfiguration
public class KafkaBroker {

    private static final Logger log = LoggerFactory.getLogger(KafkaBroker.class);

    public static void main(String[] args) {
        new SpringApplicationBuilder(KafkaBroker.class).web(WebApplicationType.NONE)
                .properties("kafka.stub.port=9092", "kafka.stub.partitions=1").run(args);
    }

    @Bean
    public EmbeddedKafkaBroker embeddedKafkaBroker(@Value("${kafka.stub.port}") int port,
                                                   @Value("${kafka.stub.partitions}") int partitions) {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, partitions, "otlp_spans", "monitoring-test-topic")
                .kafkaPorts(port);
        log.info("kafka broker on localhost:{}, topics {}", port, broker.getTopics());
        return broker;
    }
}
