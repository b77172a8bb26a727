/*
 * Wraps a rejection handler so that each plugin in the plugin manager's rejected-aware list is
 * told about a rejected task before the wrapped handler deals with it. The delegate can be swapped
 * through the setter, while the plugin manager stays fixed.
 */
package com.calnelor.general.executor.reject;

import com.calnelor.general.executor.plugin.RejectedAwarePlugin;
import com.calnelor.general.executor.plugin.ThreadPoolPluginManager;

import java.util.Collection;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RejectedAwareHandlerWrapper implements RejectedExecutionHandler {

    private ThreadPoolPluginManager threadPoolPluginManager;

    private RejectedExecutionHandler handler;

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Collection<RejectedAwarePlugin> rejectedAwarePluginList = threadPoolPluginManager.getRejectedAwarePluginList();
        // Plugins run in the order the collection yields them; an exception from one stops the
        // rest and the delegate call.
        rejectedAwarePluginList.forEach(plugin -> plugin.beforeRejectedExecution(r, executor));
        handler.rejectedExecution(r, executor);
    }

    public RejectedAwareHandlerWrapper(ThreadPoolPluginManager threadPoolPluginManager, RejectedExecutionHandler handler) {
        this.threadPoolPluginManager = threadPoolPluginManager;
        this.handler = handler;
    }

    public RejectedExecutionHandler getHandler() {
        return handler;
    }

    public void setHandler(RejectedExecutionHandler handler) {
        this.handler = handler;
    }
}
