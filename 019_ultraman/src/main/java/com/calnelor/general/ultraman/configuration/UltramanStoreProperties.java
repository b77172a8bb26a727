package com.calnelor.general.ultraman.configuration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Keys bind under this prefix, so a property set as xforce.general.ultraman.store.log-enabled maps
 * to logEnabled.
 */
@ConfigurationProperties(prefix = "xforce.general.ultraman.store")
@Data
public class UltramanStoreProperties {

    /**
     * 执行记录日志 开关
     * 总开关，默认: logEnabled = false;
     */
    private boolean logEnabled = false;

    /**
     * 执行记录日志 开关
     * 记录请求参数相关内容，默认: logRequestEnabled = false;
     */
    private boolean logRequestEnabled = false;

    /**
     * 执行记录日志 开关
     * 记录response的内容，默认: logResponseEnabled = false;
     */
    private boolean logResponseEnabled = false;

    /**
     * 查询条件，列表的默认最大返回个数
     */
    private int defaultPageSize = 1000;

}
