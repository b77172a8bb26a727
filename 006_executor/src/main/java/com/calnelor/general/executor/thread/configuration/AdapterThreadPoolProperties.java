/*
 * Bound configuration entry for one third-party thread pool, matched to an adapter by mark and to
 * a pool within it by name.
 */
package com.calnelor.general.executor.thread.configuration;

import lombok.Data;

/**
 * 三方线程池配置 (xforce.gen-tool.async.adapter-executors[i])
 */
@Data
public class AdapterThreadPoolProperties {

    /**
     * 适配器标识, 对应 ThreadPoolAdapter.mark()
     */
    private String mark;

    /**
     * 适配器中的线程池名称
     */
    private String name;

    /**
     * Defaults to true when the key is absent.
     */
    private Boolean enable = true;

    private Integer corePoolSize;

    private Integer maximumPoolSize;
}
