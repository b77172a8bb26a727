/*
 * Declares a Spring GET endpoint that returns one chain's progress detail, picking the chain by a
 * type segment and a numeric event id from the URL path.
 */
package com.calnelor.monitoring.service.api;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;

import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

public interface EventChainApi {

    /**
     * The path segment chain-type binds to chainType, and id binds to eventId as a Long.
     */
    @ApiOperation(value = "链路详情查询", notes = "链路详情查询")
    @GetMapping("event-chain/{chain-type}/{id}")
    CommonResponse<EventFlowProgressDTO> getEventChain(@PathVariable("chain-type") String chainType,
                                                       @PathVariable("id") Long eventId);

}
