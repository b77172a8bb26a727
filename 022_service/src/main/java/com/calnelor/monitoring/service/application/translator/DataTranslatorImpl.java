/*
 * Implements each DataTranslator conversion by building a fresh target object and copying fields
 * into it one by one. Every public method returns null for a null source, so a null passes through
 * instead of throwing. Page conversion maps rows through two protected helpers, with the list
 * helper calling the element helper once per row, and carries summary, size and current over as
 * they are. Event conversion hands the trace data map to TranslatorUtils.asJson.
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
import com.calnelor.ultraman.oqsengine.sdk.vo.Summary;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DataTranslatorImpl implements DataTranslator {

    @Override
    public EventFlowProgressDTO convert(EventChain eventChain) {
        if (eventChain == null) {
            return null;
        }

        EventFlowProgressDTO eventFlowProgressDTO = new EventFlowProgressDTO();

        eventFlowProgressDTO.setId(eventChain.getId());
        eventFlowProgressDTO.setChain(eventChain.getChain());
        eventFlowProgressDTO.setChainName(eventChain.getChainName());
        eventFlowProgressDTO.setFlowDefinition(eventChain.getFlowDefinition());

        return eventFlowProgressDTO;
    }

    /**
     * Copies the same four fields as the EventChain overload: id, chain, chain name and flow
     * definition.
     */
    @Override
    public EventFlowProgressDTO convert(EventGroupChain eventChain) {
        if (eventChain == null) {
            return null;
        }

        EventFlowProgressDTO eventFlowProgressDTO = new EventFlowProgressDTO();

        eventFlowProgressDTO.setId(eventChain.getId());
        eventFlowProgressDTO.setChain(eventChain.getChain());
        eventFlowProgressDTO.setChainName(eventChain.getChainName());
        eventFlowProgressDTO.setFlowDefinition(eventChain.getFlowDefinition());

        return eventFlowProgressDTO;
    }

    @Override
    public Page<EventCollectionDTO> convert(Page<EventCollection> eventCollectionPage) {
        if (eventCollectionPage == null) {
            return null;
        }

        // These locals start at null and zero but are all overwritten below. A page whose rows
        // list is null yields a page with null rows, not an empty list.
        List<EventCollectionDTO> rows = null;
        Summary summary = null;
        long size = 0L;
        long current = 0L;
        rows = eventCollectionListToEventCollectionDTOList(eventCollectionPage.getRows());
        summary = eventCollectionPage.getSummary();
        // Size and current come from the source page as they are, so the converted page keeps the
        // same position and only the row type changes.
        size = eventCollectionPage.getSize();
        current = eventCollectionPage.getCurrent();

        return new Page<EventCollectionDTO>(rows, summary, size, current);
    }

    @Override
    public EventCollection convert(EventCollectionRequest eventCollectionRequest) {
        if (eventCollectionRequest == null) {
            return null;
        }

        EventCollection eventCollection = new EventCollection();

        // Six request fields are copied, the id among them, so a request that carries an id yields
        // an entity with that id set.
        eventCollection.setProductLine(eventCollectionRequest.getProductLine());
        eventCollection.setEventName(eventCollectionRequest.getEventName());
        eventCollection.setApplyUserName(eventCollectionRequest.getApplyUserName());
        eventCollection.setId(eventCollectionRequest.getId());
        eventCollection.setProductLineName(eventCollectionRequest.getProductLineName());
        eventCollection.setEventType(eventCollectionRequest.getEventType());

        return eventCollection;
    }

    @Override
    public EventFlow convert(MonitorEvent event) {
        if (event == null) {
            return null;
        }

        EventFlow eventFlow = new EventFlow();

        // A null or empty trace data map is stored as null rather than as an empty JSON object.
        eventFlow.setTraceData(TranslatorUtils.asJson(event.getTraceData()));
        eventFlow.setChain(event.getChain());
        eventFlow.setTraceId(event.getTraceId());
        eventFlow.setEventType(event.getEventType());
        eventFlow.setInterval(event.getInterval());
        eventFlow.setStatusCode(event.getStatusCode());
        eventFlow.setIp(event.getIp());
        eventFlow.setTenantId(event.getTenantId());
        eventFlow.setTenantCode(event.getTenantCode());
        eventFlow.setCreateTime(event.getCreateTime());
        eventFlow.setUpdateTime(event.getUpdateTime());
        eventFlow.setCreateUserId(event.getCreateUserId());
        eventFlow.setUpdateUserId(event.getUpdateUserId());
        eventFlow.setCreateUserName(event.getCreateUserName());
        eventFlow.setUpdateUserName(event.getUpdateUserName());
        eventFlow.setDeleteFlag(event.getDeleteFlag());
        eventFlow.setIndexData(event.getIndexData());

        return eventFlow;
    }

    /**
     * Only id, event type and event name reach the DTO, so the entity's product line, applicant
     * and product line name are left out of converted collection pages.
     */
    protected EventCollectionDTO eventCollectionToEventCollectionDTO(EventCollection eventCollection) {
        if (eventCollection == null) {
            return null;
        }

        EventCollectionDTO eventCollectionDTO = new EventCollectionDTO();

        eventCollectionDTO.setId(eventCollection.getId());
        eventCollectionDTO.setEventType(eventCollection.getEventType());
        eventCollectionDTO.setEventName(eventCollection.getEventName());

        return eventCollectionDTO;
    }

    /**
     * Keeps the order and size of the source list, and a null element becomes a null entry because
     * the element helper returns null for it. Example: three collections with the second one null
     * give three DTOs with the second one null.
     */
    protected List<EventCollectionDTO> eventCollectionListToEventCollectionDTOList(List<EventCollection> list) {
        if (list == null) {
            return null;
        }

        // Sized to the source length, because exactly one entry is added per element.
        List<EventCollectionDTO> eventCollectionDTOs = new ArrayList<EventCollectionDTO>(list.size());
        for (EventCollection eventCollection : list) {
            eventCollectionDTOs.add(eventCollectionToEventCollectionDTO(eventCollection));
        }

        return eventCollectionDTOs;
    }
}
