/*
 * Base class that watches each bootstrap namespace as a properties-format Apollo config file. On
 * every change it parses the full new file text, binds it onto an existing object supplied by the
 * subclass, then publishes a subclass-supplied event. Subclasses provide four hooks: the property
 * prefix to bind, the target's class, the target instance that is updated in place, and the event
 * to publish after binding. Errors from parsing, binding or publishing are logged and swallowed,
 * so one bad update does not remove the listener.
 */
package com.calnelor.general.apollo;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;
import com.ctrip.framework.apollo.core.utils.StringUtils;
import com.ctrip.framework.apollo.model.ConfigFileChangeEvent;
import com.calnelor.general.common.ApplicationContextHolder;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.ConfigurationPropertySource;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;
import org.springframework.context.ApplicationEvent;
import org.springframework.core.ResolvableType;

public abstract  class ApolloRefresher {

    private static final Logger log = LoggerFactory.getLogger(ApolloRefresher.class);

    @Value("${apollo.bootstrap.namespaces:}")
    private String[] namespaces;

    /**
     * 添加监听器
     */
    @PostConstruct
    public void addRefreshListener() {
        for (String namespace : namespaces) {
            // Fetching the namespace as a Properties-format file makes change events carry the
            // whole file text rather than per-key differences.
            ConfigFile configFile = ConfigService.getConfigFile(namespace, ConfigFileFormat.Properties);
            configFile.addChangeListener(changeEvent -> {
                onChange(changeEvent);
            });
        }
    }

    /**
     * 监听变化
     */
    private void onChange(ConfigFileChangeEvent configChangeEvent) {
        try {
            // Binding runs before publishing, so handlers of the published event already read the
            // updated values.
            Map<Object, Object> configProperties = getChangedConfigProperties(configChangeEvent.getNewValue());
            rebindProperties(configProperties);
            // The context comes from the static ApplicationContextHolder rather than from
            // injection into this class.
            ApplicationContextHolder.getApplicationContext().publishEvent(publishEvent());
        } catch (Exception e) {
            log.error("apollo change dynamic thread pool config error", e);
        }
    }

    /**
     * 获取变化后的配置
     */
    private Map<Object, Object> getChangedConfigProperties(String newValue) throws IOException {
        // Blank content, such as a namespace emptied of all keys, yields an empty map, so binding
        // finds no properties under the prefix.
        if (StringUtils.isBlank(newValue)) {
            return Collections.emptyMap();
        }
        Properties properties = new Properties();
        // Each line such as "a.b=1" becomes key "a.b" with value "1", which the map source exposes
        // under the same property name.
        properties.load(new StringReader(newValue));
        return properties;
    }

    /**
     * 重新绑定属性
     */
    private void rebindProperties(Map<Object, Object> configProperties) {
        ConfigurationPropertySource sources = new MapConfigurationPropertySource(configProperties);
        Binder binder = new Binder(sources);
        ResolvableType type = ResolvableType.forClass(bindableClass());
        // withExistingValue makes the Binder write into the supplied instance instead of creating
        // a new one, so other code holding that object sees the new values.
        Bindable<?> target = Bindable.of(type).withExistingValue(bindableTarget());
        binder.bind(bindPropertyTarget(), target);
    }


    /**
     * Prefix handed to Binder.bind; only properties under it are bound onto the target.
     */
    public abstract String bindPropertyTarget();

    public abstract Class bindableClass();

    public abstract Object bindableTarget();

    /**
     * Called once after each successful rebind to build the event that is published.
     */
    public abstract ApplicationEvent publishEvent();

}
