package com.calnelor.monitoring.service.application.serivce;

import com.calnelor.monitoring.service.api.model.EventCollectionDTO;
import com.calnelor.monitoring.service.api.model.EventCollectionRequest;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;

/**
 * 事件问题收集服务
 *
 */
public interface EventCollectionService {

    /**
     * 事件汇总列表
     * @param request req
     * @return list
     */
    Page<EventCollectionDTO> listEvents(EventCollectionRequest request);
}
