/*
 * Holds the name of the queue that carries collected node span data.
 */
package com.calnelor.monitoring.service.infrastructure.constant;

public final class QueueConstants {

    public static final String COLLECT_NODE_DATA = "otlp_spans";
}
