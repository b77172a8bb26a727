/*
 * Settings bound from the prefix below: per-pool settings, third-party pool settings and alarm
 * parameters.
 */
package com.calnelor.general.executor.thread.configuration;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = DynamicThreadPoolProperties.PREFIX)
public class DynamicThreadPoolProperties {

    public static final String PREFIX = "xforce.gen-tool.async";

    private List<ThreadPoolProperties> executors;
    /**
     * Six-field cron with a seconds field; the default fires every 30 seconds.
     */
    private String alarmCron = "0/30 * * * * ?";
    /**
     * Passed as the interval when each pool's alarm cache is set up.
     */
    private int alarmInterval = 120;
    private int alarmCapacityThreshold = 80;
    private int alarmActiveThreshold = 80;
    private List<AdapterThreadPoolProperties> adapterExecutors = new ArrayList<>();

    public DynamicThreadPoolProperties() {
        executors = new ArrayList<>();
    }

}
