package com.calnelor.general.sqs.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published once the SQS listeners have started; the namespace names the consumer pools that are
 * ready ("all-namespace" for all of them).
 */
public class NamespaceReadyEvent extends ApplicationEvent {

    private final String namespace;

    /**
     * source is the publisher; ApplicationEvent rejects a null source with
     * IllegalArgumentException.
     */
    public NamespaceReadyEvent(Object source, String namespace) {
        super(source);
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }
}
