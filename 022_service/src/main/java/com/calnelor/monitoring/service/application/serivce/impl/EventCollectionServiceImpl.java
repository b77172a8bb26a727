/*
 * Lists event collection records page by page. DataTranslator turns the request into an
 * EventCollection filter, and the mapper queries it with the request's current page and size. The
 * resulting page is translated back into DTOs.
 */
package com.calnelor.monitoring.service.application.serivce.impl;

import com.calnelor.monitoring.service.api.model.EventCollectionDTO;
import com.calnelor.monitoring.service.api.model.EventCollectionRequest;
import com.calnelor.monitoring.service.application.serivce.EventCollectionService;
import com.calnelor.monitoring.service.application.translator.DataTranslator;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 事件问题收集Service业务层.
 *
 */
@RequiredArgsConstructor
@Service
public class EventCollectionServiceImpl implements EventCollectionService {
    private static final Logger log = LoggerFactory.getLogger(EventCollectionServiceImpl.class);

    private final EventCollectionMapper eventCollectionMapper;
    private final DataTranslator dataTranslator;

    @Override
    public Page<EventCollectionDTO> listEvents(EventCollectionRequest request) {
        // The paging values go straight from the request to the mapper; this class applies no
        // defaults or bounds to them.
        Page<EventCollection> eventCollectionPage = eventCollectionMapper.findPageByEventCollection(dataTranslator.convert(request),request.getCurrent(),request.getSize());
        return dataTranslator.convert(eventCollectionPage);
    }




}
