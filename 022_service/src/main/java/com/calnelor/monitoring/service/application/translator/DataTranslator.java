/*
 * Declares the conversions between the monitoring API models and the platform's metadata entities,
 * including a page of collections. DataTranslatorImpl supplies them as a Spring component, and
 * TranslatorUtils supplies the named helper used for trace data.
 */
package com.calnelor.monitoring.service.application.translator;

import com.calnelor.monitoring.service.api.model.EventCollectionDTO;
import com.calnelor.monitoring.service.api.model.EventCollectionRequest;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.MonitorEvent;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring", uses = TranslatorUtils.class)
public interface DataTranslator {

    EventFlowProgressDTO convert(EventChain eventChain);

    EventFlowProgressDTO convert(EventGroupChain eventChain);

    Page<EventCollectionDTO> convert(Page<EventCollection> eventCollectionPage);

    EventCollection convert(EventCollectionRequest eventCollectionRequest);

    /**
     * Routes traceData through the helper named asJson, so the map is stored as a JSON string, or
     * as null when it is absent or empty.
     */
    @Mapping(target = "traceData", qualifiedByName = "asJson")
    EventFlow convert(MonitorEvent event);
}
