/*
 * Maps the three EventFlowApi operations onto EventFlowService: listing chain progress for a trace
 * id, reading progress for one chain code and trace id, and binding a chain from a request body.
 * Each call delegates straight through with no checks of its own. The result, or nothing in the
 * case of binding, is wrapped in a successful CommonResponse.
 */
package com.calnelor.monitoring.service.application.controller;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.EventFlowApi;
import com.calnelor.monitoring.service.api.model.EventFlowChainBindRequest;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.application.serivce.EventFlowService;
import com.calnelor.monitoring.service.infrastructure.annotation.MonitoringApiV1;

import java.util.List;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * event flow controller.
 *
 */
@MonitoringApiV1
public class EventFlowController implements EventFlowApi {

    /**
     * event flow service.
     */
    private final EventFlowService eventFlowService;

    /**
     * list chain.
     *
     * @param traceId traceId
     * @return response
     */
    @Override
    public CommonResponse<List<EventFlowProgressDTO>> listChain(String traceId) {
        // The trace id is passed as given, with no null or blank check in this layer.
        return CommonResponse.ok("", eventFlowService.listChain(traceId));
    }

    /**
     * get progress.
     *
     * @param chain chain
     * @param traceId traceId
     * @return response
     */
    @Override
    public CommonResponse<EventFlowProgressDTO> getProgress(String chain, String traceId) {
        return CommonResponse.ok("", eventFlowService.getProgress(chain, traceId));
    }

    /**
     * bind chain.
     *
     * @param request request
     * @return empty
     */
    @Override
    public CommonResponse bindChain(@RequestBody EventFlowChainBindRequest request) {
        // The bind call returns nothing to read, so success is reported as soon as bindChain
        // returns.
        eventFlowService.bindChain(request);
        return CommonResponse.ok("");
    }

    public EventFlowController(final EventFlowService eventFlowService) {
        this.eventFlowService = eventFlowService;
    }
}
