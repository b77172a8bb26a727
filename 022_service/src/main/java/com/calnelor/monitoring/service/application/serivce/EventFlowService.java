package com.calnelor.monitoring.service.application.serivce;

import com.calnelor.monitoring.service.api.model.EventFlowChainBindRequest;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.MonitorEvent;

import java.util.List;

/**
 * 事件流程.
 *
 */
public interface EventFlowService {

    /**
     * 事件收集
     * @param monitorEvent 监控事件
     * @return boolean
     */
    boolean collect(MonitorEvent monitorEvent);

    /**
     * 链路信息
     * @param traceId 跟踪标识
     * @return list
     */
    List<EventFlowProgressDTO> listChain(String traceId);


    /**
     * 根据traceId 计算出链路的执行进度
     * @param chain 链路代码
     * @param traceId 跟踪标识
     * @return EventFlowProgressDTO
     */
    EventFlowProgressDTO getProgress(String chain, String traceId);

    /**
     * 绑定链路
     * @param request request
     */
	void bindChain(EventFlowChainBindRequest request);




}
