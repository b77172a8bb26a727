/*
 * Carries before and after values of each thread pool parameter in one change, plus the executor
 * name and queue type. Lombok builder and getters with no setters make it read-only once built;
 * wrapper types leave any field null when the builder omits it.
 */
package com.calnelor.general.executor.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ChangeParameterNotifyRequest {

    private String executorName;

    private Integer beforeCorePoolSize;

    private Integer nowCorePoolSize;

    private Integer beforeMaximumPoolSize;

    private Integer nowMaximumPoolSize;

    private Boolean beforeAllowsCoreThreadTimeOut;

    private Boolean nowAllowsCoreThreadTimeOut;

    private Long beforeKeepAliveTime;

    private Long nowKeepAliveTime;

    /**
     * 任务队列类型名称
     */
    private String blockingQueueName;

    private Integer beforeQueueCapacity;

    private Integer nowQueueCapacity;

    private String beforeRejectedName;

    private String nowRejectedName;

}
