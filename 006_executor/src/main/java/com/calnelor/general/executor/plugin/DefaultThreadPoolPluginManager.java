/*
 * Per-executor registry of reject-aware plugins keyed by plugin id, with lookup by id and type;
 * the executor name only labels the log lines written on registration.
 */
package com.calnelor.general.executor.plugin;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认插件管理器, 每个线程池一个
 */
public class DefaultThreadPoolPluginManager implements ThreadPoolPluginManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultThreadPoolPluginManager.class);

    private final String executorName;

    /**
     * Concurrent map so registration and reads can interleave across threads; registering a second
     * plugin with an existing id replaces the first.
     */
    private final Map<String, RejectedAwarePlugin> rejectedAwarePlugins = new ConcurrentHashMap<>();

    public DefaultThreadPoolPluginManager(String executorName) {
        this.executorName = executorName;
    }

    @Override
    public void register(RejectedAwarePlugin plugin) {
        rejectedAwarePlugins.put(plugin.getId(), plugin);
        log.info("[{}] register thread pool plugin: {}", executorName, plugin.getId());
    }

    @Override
    public Collection<RejectedAwarePlugin> getRejectedAwarePluginList() {
        // Returns the map's live values view, so later registrations show through it.
        return rejectedAwarePlugins.values();
    }

    @Override
    public <A> Optional<A> getPluginOfType(String pluginId, Class<A> pluginType) {
        // Empty when the id is unknown or the plugin is not a pluginType, so a wrong type never
        // causes ClassCastException.
        return Optional.ofNullable(rejectedAwarePlugins.get(pluginId))
                .filter(pluginType::isInstance)
                .map(pluginType::cast);
    }
}
