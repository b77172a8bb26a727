/*
 * Stores collected monitor events as event flows and serves the chain views around a trace.
 * collect persists one converted MonitorEvent, and listChain offers the chain bound to a trace
 * followed by the tenant's other chains. getProgress delegates trace progress to the event-group
 * chain calculation, and bindChain rewrites the chain code on every event flow of a trace. Event
 * flows are tied to a trace by traceId and to a chain by chain code, which is what listChain reads
 * and bindChain writes.
 */
package com.calnelor.monitoring.service.application.serivce.impl;

import com.google.common.collect.Lists;
import com.calnelor.monitoring.service.api.model.EventFlowChainBindRequest;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.MonitorEvent;
import com.calnelor.monitoring.service.application.serivce.EventFlowService;
import com.calnelor.monitoring.service.application.serivce.ProgressCalculationContext;
import com.calnelor.monitoring.service.application.translator.DataTranslator;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupChainMapper;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 事件流程Service业务层.
 *
 */
@RequiredArgsConstructor
@Service
public class EventFlowServiceImpl implements EventFlowService {
    private static final Logger log = LoggerFactory.getLogger(EventFlowServiceImpl.class);

    private final DataTranslator dataTranslator;

    private final EventFlowMapper eventFlowMapper;


    private final EventChainMapper eventChainMapper;

    private final EventGroupChainMapper eventGroupChainMapper;

    private final ProgressCalculationContext progressCalculationContext;


    @Override
    public boolean collect(MonitorEvent monitorEvent) {
        // Failures are logged and turned into false instead of being thrown, so the caller's span
        // loop keeps going.
        try {
            Long retId = eventFlowMapper.insert(dataTranslator.convert(monitorEvent));
            log.info("collect success id[{}]", retId);
            return true;
        } catch (Exception e) {
            log.error("", e);
            return false;
        }
    }

    @Override
    public List<EventFlowProgressDTO> listChain(String traceId) {
        ValidatorUtils.isNull(traceId, "traceId不能为空");
        List<EventFlow> eventFlows = eventFlowMapper.findByTraceId(traceId);
        ValidatorUtils.isEmpty(eventFlows, "未找到有效数据");
        List<EventFlowProgressDTO> chainDTOS = Lists.newArrayList();

        // The first flow with a non-blank chain decides the bound chain. If the flows of one trace
        // carry different codes, the order the mapper returns decides which one is used.
        Optional<EventFlow> eventFlowOptional = eventFlows.stream().filter(e -> StringUtils.isNotBlank(e.getChain())).findFirst();

        if (eventFlowOptional.isPresent()) {
            EventFlow eventFlow = eventFlowOptional.get();
            EventChain eventChain = eventChainMapper.findOneByChain(eventFlow.getChain());

            EventFlowProgressDTO chainDTO = new EventFlowProgressDTO();
            chainDTO.setChain(eventFlow.getChain());
            // A code with no matching EventChain still appears, with only its chain code set and
            // no id or name.
            if(null!=eventChain){
                chainDTO.setId(eventChain.getId());
                chainDTO.setChainName(eventChain.getChainName());
            }
            chainDTOS.add(chainDTO);
        }
        // 当前租户的链路
        IAuthorizedUser user = UserInfoHolder.get();
        // The tenant id comes from the user held by UserInfoHolder.
        List<EventChain> eventChains = eventChainMapper.findByTenantId(user.getTenantId());

        if (CollectionUtils.isNotEmpty(eventChains)) {
            List<EventFlowProgressDTO> chains = eventChains.stream().map(c -> {
                EventFlowProgressDTO chainDTO = new EventFlowProgressDTO();
                chainDTO.setChain(c.getChain());
                chainDTO.setId(c.getId());
                chainDTO.setChainName(c.getChainName());
                return chainDTO;
            }).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(chains)) {
                // The bound chain is removed from the tenant list so it appears once, first. For
                // example, bound chain c2 with tenant chains c1, c2, c3 gives c2, c1, c3.
                eventFlowOptional.ifPresent(eventFlow -> chains.removeIf(c -> c.getChain().equals(eventFlow.getChain())));
                chainDTOS.addAll(chains);
            }

        }

        return chainDTOS;
    }



    @Override
	public EventFlowProgressDTO getProgress(String chain, String traceId) {
		// Progress is always calculated with the event-group chain service, whatever chain code is
		// passed.
		ChainType chainType = ChainType.EVENT_GROUP_CHAIN;
		return progressCalculationContext.choose(chainType).calculation(chain, traceId);
	}


	@Override
	public void bindChain(EventFlowChainBindRequest request) {
		ValidatorUtils.isNull(request, "参数不合法");
		ValidatorUtils.isNull(request.getChain(), "链路不能为空");
		ValidatorUtils.isNull(request.getTraceId(), "traceId不能为空");

		EventGroupChain eventGroupChain = eventGroupChainMapper.findOneByChain(request.getChain());
		// The code passes if it names an event group chain; only otherwise must it name an event
		// chain.
		if(null==eventGroupChain){
			EventChain eventChain = eventChainMapper.findOneByChain(request.getChain());
			ValidatorUtils.isNull(eventChain, "链路代码{}无效",request.getChain());
		}

		List<EventFlow> eventFlows = eventFlowMapper.findByTraceId(request.getTraceId());
		ValidatorUtils.isEmpty(eventFlows, "未找到有效数据");

		// Used only for the log line; when the flows hold several codes, any one of them may be
		// the one logged.
		Optional<EventFlow> eventFlowOptional = eventFlows.stream().filter(e -> StringUtils.isNotBlank(e.getChain())).findAny();

		eventFlowOptional.ifPresent(eventFlow -> log.info("绑定链路 changeChain from[{}] to[{}]", eventFlow.getChain(), request.getChain()));

		// Each update object carries just the id and the new chain. Every flow of the trace is
		// moved to the requested chain in one batch, including flows that had no chain yet.
		List<EventFlow> updateEventFlows = eventFlows.stream().map(e -> {
			EventFlow updEventFlow = new EventFlow();
			updEventFlow.setId(e.getId());
			updEventFlow.setChain(request.getChain());
			return updEventFlow;
		}).collect(Collectors.toList());

		int rows = eventFlowMapper.updateBatch(updateEventFlows);
		log.info("绑定链路 request[{}] row[{}]", request.toString(),rows);
	}

}
