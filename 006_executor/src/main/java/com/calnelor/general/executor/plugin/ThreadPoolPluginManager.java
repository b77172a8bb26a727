package com.calnelor.general.executor.plugin;

import java.util.Collection;
import java.util.Optional;

/**
 * 线程池插件管理器
 */
public interface ThreadPoolPluginManager {

    /**
     * 注册插件, 同 id 的插件后注册的覆盖先注册的
     *
     * @param plugin plugin
     */
    void register(RejectedAwarePlugin plugin);

    /**
     * 获取所有拒绝感知插件
     *
     * @return rejected aware plugins
     */
    Collection<RejectedAwarePlugin> getRejectedAwarePluginList();

    /**
     * 按 id 和类型获取插件
     *
     * @param pluginId   plugin id
     * @param pluginType plugin type
     * @return plugin
     */
    <A> Optional<A> getPluginOfType(String pluginId, Class<A> pluginType);
}
