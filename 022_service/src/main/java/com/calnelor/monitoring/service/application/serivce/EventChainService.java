package com.calnelor.monitoring.service.application.serivce;

import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;

/**
 * 链路服务类.
 *
 */
public interface EventChainService {

    /**
     * 获取链路进度信息
     * @param chainType  链路类型
     * @param chainId 链路ID
     * @return EventFlowProgressDTO
     */
    EventFlowProgressDTO getEventChain(ChainType chainType, Long chainId);

}
