/*
 * Looks up the progress-calculation service for a chain type from a map keyed by ChainType. The
 * map is filled once, in the constructor, from the services Spring injects. Callers pass a chain
 * type to choose and then call calculation on the service it returns.
 */
package com.calnelor.monitoring.service.application.serivce;

import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 链路进度计算服务选择：按链路类型取对应的计算服务
 */
@Component
public class ProgressCalculationContext {

    private final Map<ChainType, AbstractProgressCalculationService<?>> services = new EnumMap<>(ChainType.class);

    public ProgressCalculationContext(List<AbstractProgressCalculationService<?>> calculationServices) {
        // Each service is keyed by the chain type it reports. If two services report the same
        // type, the one later in the injected list replaces the earlier one.
        calculationServices.forEach(service -> services.put(service.chainType(), service));
    }

    /**
     * 选择链路类型的计算服务
     * @param chainType chainType
     * @return AbstractProgressCalculationService
     */
    public AbstractProgressCalculationService<?> choose(ChainType chainType) {
        // Gives null for a chain type that no injected service reported.
        return services.get(chainType);
    }
}
