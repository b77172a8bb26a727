/*
 * Declares a Spring GET endpoint at event/events that takes event query criteria and returns one
 * page of event records wrapped in the shared response type.
 */
package com.calnelor.monitoring.service.api;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.model.EventCollectionDTO;
import com.calnelor.monitoring.service.api.model.EventCollectionRequest;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;

import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;

public interface EventApi {

    @ApiOperation(value = "事件列表", notes = "事件列表查询")
    @GetMapping("event/events")
    CommonResponse<Page<EventCollectionDTO>> listEvents(EventCollectionRequest eventRequest);
}
