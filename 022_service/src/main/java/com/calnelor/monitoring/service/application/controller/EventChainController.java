/*
 * Serves the event chain lookup of EventChainApi. The chain type code is parsed into a ChainType
 * and checked, then passed with the chain id to EventChainService, and the service result is
 * wrapped in a CommonResponse.
 */
package com.calnelor.monitoring.service.application.controller;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.EventChainApi;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.application.serivce.EventChainService;
import com.calnelor.monitoring.service.infrastructure.annotation.MonitoringApiV1;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;

/**
 * event chain controller.
 *
 */
@MonitoringApiV1
public class EventChainController implements EventChainApi {

    /**
     * event chain service.
     */
    private final EventChainService eventChainService;

    /**
     * get event chain api.
     *
     * @param chainTp chain type code
     * @param chainId chain id
     * @return event chain
     */
    @Override
    public CommonResponse<EventFlowProgressDTO> getEventChain(String chainTp, Long chainId) {
        ChainType chainType = ChainType.fromCode(chainTp);
        // A null chain type is rejected here with the "链路类型错误" (wrong chain type) message, so an
        // unparsed code never reaches the service.
        ValidatorUtils.isNull(chainType, "链路类型错误");
        // The chain id is passed on without its own check.
        return CommonResponse.ok("", eventChainService.getEventChain(chainType, chainId));
    }

    public EventChainController(final EventChainService eventChainService) {
        this.eventChainService = eventChainService;
    }
}
