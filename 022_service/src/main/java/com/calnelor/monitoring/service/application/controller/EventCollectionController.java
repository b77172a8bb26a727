/*
 * Exposes event listing from EventApi. The request object goes unchanged to
 * EventCollectionService, and the page of event DTOs it returns is wrapped in a successful
 * CommonResponse.
 */
package com.calnelor.monitoring.service.application.controller;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.api.EventApi;
import com.calnelor.monitoring.service.api.model.EventCollectionDTO;
import com.calnelor.monitoring.service.api.model.EventCollectionRequest;
import com.calnelor.monitoring.service.application.serivce.EventCollectionService;
import com.calnelor.monitoring.service.infrastructure.annotation.MonitoringApiV1;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;

/**
 * event collection controller.
 *
 */
@MonitoringApiV1
public class EventCollectionController implements EventApi {

    /**
     * event service.
     */
    private final EventCollectionService eventCollectionService;

    /**
     * list events.
     *
     * @param request request
     * @return response
     */
    @Override
    public CommonResponse<Page<EventCollectionDTO>> listEvents(EventCollectionRequest request) {
        // No paging or filter checks happen here, so whatever the request carries reaches
        // listEvents as is. The page is returned with an empty first argument.
        return CommonResponse.ok("", eventCollectionService.listEvents(request));
    }

    public EventCollectionController(final EventCollectionService eventCollectionService) {
        this.eventCollectionService = eventCollectionService;
    }
}
