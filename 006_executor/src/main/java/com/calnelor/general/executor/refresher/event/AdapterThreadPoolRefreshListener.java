/*
 * Applies refreshed adapter thread pool settings to ThreadPoolAdapter beans when a
 * ConfigDynamicRefreshEvent arrives. Each configured entry's core and maximum sizes are compared
 * with the properties DynamicThreadPoolAdapterRegister returns for it. On a change, the new
 * settings go to every adapter bean whose mark equals the entry's mark and are then registered.
 */
package com.calnelor.general.executor.refresher.event;

import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.executor.support.DynamicThreadPoolAdapterRegister;
import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * The type Adapter thread pool refresh listener.
 */
public class AdapterThreadPoolRefreshListener implements RefreshListener<ConfigDynamicRefreshEvent> {

    @Override
    public void onApplicationEvent(ConfigDynamicRefreshEvent event) {
        Map<String, ThreadPoolAdapter> threadPoolAdapterMap
                = ApplicationContextHolder.getBeansOfType(ThreadPoolAdapter.class);
        List<AdapterThreadPoolProperties> adapterExecutors;
        // Returns early when the event carries no adapter executors or the context holds no
        // adapter beans.
        if (CollectionUtils.isEmpty(adapterExecutors
                = event.getDynamicThreadPoolProperties().getAdapterExecutors())
                || MapUtils.isEmpty(threadPoolAdapterMap)) {
            return;
        }

        for (AdapterThreadPoolProperties each : adapterExecutors) {
            AdapterThreadPoolProperties adapterExecutorProperties = DynamicThreadPoolAdapterRegister.getIfAbsentCreate(each);
            // Only enabled entries whose core or maximum size differs are applied; stored core 4
            // against new core 8 updates, while equal sizes skip other changed settings.
            if (adapterExecutorProperties.getEnable() &&
                    (!Objects.equals(adapterExecutorProperties.getCorePoolSize(), each.getCorePoolSize())
                    || !Objects.equals(adapterExecutorProperties.getMaximumPoolSize(), each.getMaximumPoolSize()))
            ) {
                threadPoolAdapterMap.forEach((key, val) -> {
                    if (Objects.equals(val.mark(), each.getMark())) {
                        val.updateThreadPool(each);
                        // Runs once per matching bean, so several beans sharing a mark register
                        // the same entry repeatedly.
                        DynamicThreadPoolAdapterRegister.register(each);
                    }
                });
            }
        }

    }
}
