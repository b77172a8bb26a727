/*
 * Binds the alarm settings found under the "xforce.gen-tool.alarm" prefix into a list of
 * per-notifyId notification configs plus one default config, and hands out one config per
 * notifyId. Lookups fall back to the default, and every lookup writes the application name onto
 * the object it returns.
 */
package com.calnelor.general.alarm.configuration;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "xforce.gen-tool.alarm")
public class AlarmProperties {
    public static final String PREFIX = "xforce.gen-tool.alarm";

    @Value("${spring.application.name}")
    private String projectName;
    /**
     * 告警配置
     */
    private List<NotifyProperties> notifies;
    /**
     * 默认配置
     */
    private NotifyProperties defaultNotify = new NotifyProperties();


    /**
     * A null notifyId matches only entries whose own id is null, and a null list behaves as empty;
     * when nothing matches, the shared default instance is returned.
     */
    public NotifyProperties getNotifyProperties(String notifyId) {
        final NotifyProperties notifyProperties = ListUtils.emptyIfNull(notifies)
                .stream()
                .filter(property -> StringUtils.equals(notifyId, property.getNotifyId()))
                .findAny()
                .orElse(defaultNotify);
        // The found instance itself is changed here, not a copy, so every holder of that config
        // sees the same project name.
        notifyProperties.setProjectName(this.projectName);
        return notifyProperties;
    }

    public List<NotifyProperties> getAllNotifyProperties() {
        // The default always comes first, followed by the configured entries; a null list yields
        // just the default.
        return Lists.asList(defaultNotify, ListUtils.emptyIfNull(notifies).toArray(new NotifyProperties[0]));
    }
}
