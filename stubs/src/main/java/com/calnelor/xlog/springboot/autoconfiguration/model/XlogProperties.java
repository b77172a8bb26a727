package com.calnelor.xlog.springboot.autoconfiguration.model;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Stand-in for the xlog library's settings ({@code xlog.*}): the log store's name and whether
 * entity-store calls are sent ({@code xlog.ultraman.enabled}, default false).
 */
@ConfigurationProperties(prefix = "xlog")
public class XlogProperties {

    private String storeName = "";
    private final Ultraman ultraman = new Ultraman();

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Ultraman getUltraman() {
        return ultraman;
    }

    /**
     * Settings of the entity-store call events.
     */
    public static class Ultraman {

        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
