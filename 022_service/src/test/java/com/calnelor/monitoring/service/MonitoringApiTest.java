/*
 * Exercises the service's read endpoints, the chain-binding endpoint, one progress service called
 * directly, and the mapper layer's failure path. Most data is written straight through the
 * mappers. Chains that belong to a tenant go through the entity command endpoint with a tenant
 * header instead. All tests share one store, and a job-number prefix keeps each test's codes
 * apart. AlarmService is a spy so the alarm raised by a failing mapper call can be inspected.
 */
package com.calnelor.monitoring.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.calnelor.general.alarm.service.AlarmService;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.NodeRelationDTO;
import com.calnelor.monitoring.service.application.serivce.ProgressCalculationContext;
import com.calnelor.monitoring.service.infrastructure.exception.UltramanException;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The REST API of the running service, with the stand-in store seeded through the mappers. Every
 * test seeds its own codes, so they share one store.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MonitoringApiTest {

    /**
     * Must match MonitoringApiV1.PREFIX.
     */
    private static final String API = "/api/monitoring/v1";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private EventCollectionMapper eventCollectionMapper;
    @Autowired
    private EventChainMapper eventChainMapper;
    @Autowired
    private EventFlowMapper eventFlowMapper;
    @Autowired
    private EventGroupMapper eventGroupMapper;
    @Autowired
    private EventGroupChainMapper eventGroupChainMapper;
    @Autowired
    private EventGroupRelationMapper eventGroupRelationMapper;
    @Autowired
    private NodeRelationMapper nodeRelationMapper;
    @Autowired
    private ProgressCalculationContext progressCalculationContext;
    /**
     * A spy keeps the real alarm behaviour while recording its calls for the failure test.
     */
    @SpyBean
    private AlarmService alarmService;

    @Test
    void demoEchoesTheName() throws Exception {
        // Code 1 marks success, and the name comes back as the message.
        call(get(API + "/demo/test").param("name", "x"))
            .andExpect(jsonPath("$.code").value(1))
            .andExpect(jsonPath("$.message").value("x"));
    }

    @Test
    void eventsArePagedAndFilteredByTypeAndName() throws Exception {
        // Two events share a name and a third differs, to test the type filter, the name filter,
        // paging and their combination.
        Long a = event("job2-a", "job2-name");
        Long b = event("job2-b", "job2-name");
        event("job2-c", "job2-other");

        // Exactly one row has type job2-c.
        call(get(API + "/event/events").param("eventType", "job2-c").param("current", "1").param("size", "10"))
            .andExpect(jsonPath("$.result.summary.total").value(1))
            .andExpect(jsonPath("$.result.rows[0].eventName").value("job2-other"));
        // Both name matches come back in insert order. JSON numbers compare as int here, hence
        // intValue.
        call(get(API + "/event/events").param("eventName", "job2-name").param("current", "1").param("size", "10"))
            .andExpect(jsonPath("$.result.rows[*].id").value(contains(a.intValue(), b.intValue())));
        // second page of one row: the total still counts every match
        call(get(API + "/event/events").param("eventName", "job2-name").param("current", "2").param("size", "1"))
            .andExpect(jsonPath("$.result.summary.total").value(2))
            .andExpect(jsonPath("$.result.current").value(2))
            .andExpect(jsonPath("$.result.rows[*].eventType").value(contains("job2-b")));
        // eventType and eventName combine as AND
        call(get(API + "/event/events").param("eventType", "job2-a").param("eventName", "job2-other"))
            .andExpect(jsonPath("$.result.summary.total").value(0));
    }

    @Test
    void eventChainHasItsRelationsWithLevelsAndNodeNames() throws Exception {
        // Tests the relations, levels and names of an event chain, and the errors for a bad type
        // or id.
        Long a = event("job3-a", "A");
        Long b = event("job3-b", "B");
        Long c = event("job3-c", "C");
        EventChain chain = new EventChain();
        chain.setChain("job3-chain");
        chain.setChainName("chain three");
        chain.setFlowDefinition("{}");
        // insert returns the new row id.
        Long chainId = eventChainMapper.insert(chain);
        // a -> b -> c and a -> c: c is reached through b first
        relation(ChainType.EVENT_CHAIN, chainId, a, null, b + "," + c);
        // b's only neighbours are a before it and c after it.
        relation(ChainType.EVENT_CHAIN, chainId, b, a.toString(), c.toString());
        // c has two predecessors, stored as a comma-joined string.
        relation(ChainType.EVENT_CHAIN, chainId, c, a + "," + b, null);

        // c's level is 2, one more than b's, even though a also leads to c directly.
        call(get(API + "/event-chain/eventChain/" + chainId))
            .andExpect(jsonPath("$.result.chain").value("job3-chain"))
            .andExpect(jsonPath("$.result.chainName").value("chain three"))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("job3-a", "job3-b", "job3-c")))
            .andExpect(jsonPath("$.result.relations[*].nodeName").value(contains("A", "B", "C")))
            .andExpect(jsonPath("$.result.relations[*].level").value(contains(0, 1, 2)))
            .andExpect(jsonPath("$.result.relations[2].prevNodeIds").value(contains(a.intValue(), b.intValue())));

        // An unknown chain-type path segment is rejected by message.
        call(get(API + "/event-chain/nochain/" + chainId)).andExpect(jsonPath("$.message").value("链路类型错误"));
        // An id well past any created chain finds no chain.
        call(get(API + "/event-chain/eventChain/" + (chainId + 100000))).andExpect(jsonPath("$.message").value("链路不存在!"));
    }

    @Test
    void chainsOfATraceStartWithTheBoundChainThenTheTenantsChains() throws Exception {
        // Two chains of tenant 4004 and one of tenant 4005; the request header selects 4004.
        Long bound = chain("job4-bound", "bound", 4004L);
        Long other = chain("job4-other", "other", 4004L);
        chain("job4-foreign", "foreign", 4005L);
        // Only the first flow of the trace names a chain; the second names none.
        flow("job4-trace", "job4-e1", "job4-bound");
        flow("job4-trace", "job4-e2", null);

        // The bound chain comes first, then the tenant's other chain; the other tenant's chain is
        // left out.
        call(get(API + "/event-flow/chain").param("traceId", "job4-trace").header("x-tenant-id", "4004"))
            .andExpect(jsonPath("$.result[*].chain").value(contains("job4-bound", "job4-other")))
            .andExpect(jsonPath("$.result[*].id").value(contains(bound.intValue(), other.intValue())))
            .andExpect(jsonPath("$.result[0].chainName").value("bound"));

        // A trace without flows gives the no-data message.
        call(get(API + "/event-flow/chain").param("traceId", "job4-none").header("x-tenant-id", "4004"))
            .andExpect(jsonPath("$.message").value("未找到有效数据"));
    }

    @Test
    void progressMarksTheReceivedEventGroups() throws Exception {
        // Tests which groups of a group chain are marked received from the flows of one trace.
        Long e1 = event("job5-e1", "E1");
        Long e2 = event("job5-e2", "E2");
        // Each group holds one event.
        Long g1 = group("job5-g1", e1);
        Long g2 = group("job5-g2", e2);
        EventGroupChain chain = new EventGroupChain();
        chain.setChain("job5-chain");
        chain.setChainName("group chain");
        // A group chain with g1 before g2.
        Long chainId = eventGroupChainMapper.insert(chain);
        relation(ChainType.EVENT_GROUP_CHAIN, chainId, g1, null, g2.toString());
        relation(ChainType.EVENT_GROUP_CHAIN, chainId, g2, g1.toString(), null);
        // Only e1's flow exists, so only g1 has received its event.
        flow("job5-trace", "job5-e1", null);

        // g1 gets receiveStatus 2 and g2, which follows it and has no flow, gets 0.
        call(get(API + "/event-flow/progress").param("chain", "job5-chain").param("traceId", "job5-trace"))
            .andExpect(jsonPath("$.result.chainId").value(chainId.intValue()))
            .andExpect(jsonPath("$.result.traceId").value("job5-trace"))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("job5-g1", "job5-g2")))
            .andExpect(jsonPath("$.result.relations[*].level").value(contains(0, 1)))
            .andExpect(jsonPath("$.result.relations[*].receiveStatus").value(contains(2, 0)));

        // An unknown chain code is named in the message.
        call(get(API + "/event-flow/progress").param("chain", "job5-none").param("traceId", "job5-trace"))
            .andExpect(jsonPath("$.message").value("未找到job5-none有效事件组链路定义"));
        // A known chain with a trace that has no flows gives the no-data message.
        call(get(API + "/event-flow/progress").param("chain", "job5-chain").param("traceId", "job5-none"))
            .andExpect(jsonPath("$.message").value("未找到有效数据"));
    }

    @Test
    void eventChainProgressAcceptsAPredecessorThatComesLaterInTheWalk() {
        // Calls the event-chain progress service directly rather than through REST.
        Long a = event("job7-a", "A");
        Long b = event("job7-b", "B");
        Long c = event("job7-c", "C");
        EventChain chain = new EventChain();
        chain.setChain("job7-chain");
        Long chainId = eventChainMapper.insert(chain);
        // a -> c and b -> c: the walk gives a, c, b, and only c is received
        relation(ChainType.EVENT_CHAIN, chainId, a, null, c.toString());
        // b has no predecessor, like a.
        relation(ChainType.EVENT_CHAIN, chainId, b, null, c.toString());
        relation(ChainType.EVENT_CHAIN, chainId, c, a + "," + b, null);
        flow("job7-trace", "job7-c", null);

        // choose gives the event-chain service, and calculation takes the chain code and trace id.
        EventFlowProgressDTO progress = progressCalculationContext.choose(ChainType.EVENT_CHAIN)
            .calculation("job7-chain", "job7-trace");
        // a and b, the predecessors of the received c, both get status 1, whether they come before
        // or after c in the walk.
        assertThat(progress.getRelations()).extracting(NodeRelationDTO::getNode, NodeRelationDTO::getReceiveStatus)
            .containsExactly(tuple("job7-a", 1), tuple("job7-c", 2), tuple("job7-b", 1));
    }

    @Test
    void bindChainSetsTheChainOnEveryFlowOfTheTrace() throws Exception {
        // Tests that binding writes the chain code onto every flow of the trace, and the two
        // rejected requests.
        chain("job6-chain", "six", 6006L);
        flow("job6-trace", "job6-e1", null);
        // The second flow already names another chain, which binding must overwrite.
        flow("job6-trace", "job6-e2", "job6-old");

        // Code 1 means the bind succeeded.
        call(post(API + "/event-flow/bind-chain").contentType(MediaType.APPLICATION_JSON)
            .content("{\"chain\":\"job6-chain\",\"traceId\":\"job6-trace\"}"))
            .andExpect(jsonPath("$.code").value(1));
        List<EventFlow> flows = eventFlowMapper.findByTraceId("job6-trace");
        // Both flows now name job6-chain, including the one that had job6-old.
        assertThat(flows).extracting(EventFlow::getChain).containsExactly("job6-chain", "job6-chain");
        // only the chain changed
        assertThat(flows).extracting(EventFlow::getEventType).containsExactly("job6-e1", "job6-e2");

        // A request without a chain is rejected.
        call(post(API + "/event-flow/bind-chain").contentType(MediaType.APPLICATION_JSON)
            .content("{\"traceId\":\"job6-trace\"}"))
            .andExpect(jsonPath("$.message").value("链路不能为空"));
        // A chain code that matches no chain is rejected.
        call(post(API + "/event-flow/bind-chain").contentType(MediaType.APPLICATION_JSON)
            .content("{\"chain\":\"job6-none\",\"traceId\":\"job6-trace\"}"))
            .andExpect(jsonPath("$.message").value("链路代码job6-none无效"));
    }

    @Test
    void aFailedStoreCallRaisesAnAlarmAndFailsAsUltramanException() throws Exception {
        // deleteBatch(null) fails inside the store with a NullPointerException, and the mapper
        // rethrows it as an UltramanException whose message starts with the method name.
        assertThatThrownBy(() -> eventFlowMapper.deleteBatch(null))
            .isInstanceOf(UltramanException.class).hasMessage("deleteBatch异常");

        // Finds the first recorded alarm call on the spy; orElseThrow fails the test if none was
        // raised.
        Invocation alarm = Mockito.mockingDetails(alarmService).getInvocations().stream()
            .filter(i -> i.getMethod().getName().equals("alarm")).findFirst().orElseThrow();
        // The recorded arguments are an empty string, then the caught exception, then a varargs
        // array whose first element is the method name.
        assertThat(alarm.getRawArguments()[0]).isEqualTo("");
        assertThat(alarm.getRawArguments()[1]).isInstanceOf(NullPointerException.class);
        // Varargs arrive as a single raw argument, hence the Object[] cast.
        assertThat((Object[]) alarm.getRawArguments()[2]).startsWith("deleteBatch");
    }

    @Test
    void anInsertWithoutAModelStoresTheExtraValues() {
        // A null model with a map of extra values still inserts a row whose traceId comes from the
        // map.
        Long id = eventFlowMapper.insert(null, Map.of("traceId", "job8-trace"));
        assertThat(eventFlowMapper.findOneById(id).getTraceId()).isEqualTo("job8-trace");
    }

    private ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request);
    }

    private Long event(String eventType, String eventName) {
        EventCollection event = new EventCollection();
        event.setEventType(eventType);
        event.setEventName(eventName);
        return eventCollectionMapper.insert(event);
    }

    /** A chain of one event, created through the store's command entry by a user of the tenant. */
    private Long chain(String code, String name, Long tenantId) throws Exception {
        // Each chain gets its own event, typed after the code, as its only node with no
        // neighbours.
        Long node = event(code + "-node", code);
        // Sent with a tenant header and no user header. That tenant id is what the trace-chain
        // lookup later filters on.
        String body = call(post("/oqs/entities/eventChain").header("x-tenant-id", tenantId)
            .contentType(MediaType.APPLICATION_JSON).content("{\"chain\":\"" + code + "\",\"chainName\":\"" + name
                + "\",\"nodeRelation\":[{\"nodeId\":" + node + ",\"prevNodeIds\":[],\"nextNodeIds\":[],\"flowId\":\"f\"}]}"))
            .andReturn().getResponse().getContentAsString();
        // The new chain id from the result field; Number covers both Integer and Long.
        return ((Number) JsonPath.read(body, "$.result")).longValue();
    }

    /**
     * Stores one flow; a null chain leaves it unbound.
     */
    private void flow(String traceId, String eventType, String chain) {
        EventFlow flow = new EventFlow();
        flow.setTraceId(traceId);
        flow.setEventType(eventType);
        flow.setChain(chain);
        eventFlowMapper.insert(flow);
    }

    /**
     * Inserts the group row first, then one relation per event in the order given, each pointing
     * at the new group id.
     */
    private Long group(String groupCode, Long... eventIds) {
        EventGroup group = new EventGroup();
        group.setGroupCode(groupCode);
        Long groupId = eventGroupMapper.insert(group);
        eventGroupRelationMapper.insertBatch(List.of(eventIds).stream().map(id -> {
            EventGroupRelation relation = new EventGroupRelation();
            relation.setGroupId(groupId);
            relation.setNodeId(id);
            return relation;
        }).collect(Collectors.toList()));
        return groupId;
    }

    /**
     * Writes one relation row directly. The chain type is stored by its code, and neighbours are
     * comma-joined id strings, or null for none.
     */
    private void relation(ChainType chainType, Long chainId, Long nodeId, String prevNodeIds, String nextNodeIds) {
        NodeRelation relation = new NodeRelation();
        relation.setChainType(chainType.code());
        relation.setChainId(chainId);
        relation.setNodeId(nodeId);
        relation.setPrevNodeIds(prevNodeIds);
        relation.setNextNodeIds(nextNodeIds);
        nodeRelationMapper.insert(relation);
    }
}
