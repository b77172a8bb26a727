package com.calnelor.monitoring.service.api;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.model.EventFlowChainBindRequest;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 事件链路
 */
public interface EventFlowApi {

    /**
     * 查询 链路组
     */
    @ApiOperation(value = "查询traceId绑定的链路", notes = "查询traceId绑定的链路")
    @GetMapping("/event-flow/chain")
    CommonResponse<List<EventFlowProgressDTO>> listChain(String traceId);

    /**
     * 查询 链路流程
     */
    @ApiOperation(value = "查询链路进度", notes = "查询链路进度")
    @GetMapping("/event-flow/progress")
    CommonResponse<EventFlowProgressDTO> getProgress(String chain, String traceId);

    /**
     * 绑定 traceId 和 chain
     */
    @ApiOperation(value = "绑定chain和trace关系", notes = "绑定chain和trace关系")
    @PostMapping("/event-flow/bind-chain")
    CommonResponse bindChain(EventFlowChainBindRequest request);

}
