/*
 * Sends create, update and delete commands for each chain-related entity to the entity store's
 * command endpoint, with tenant and user headers. It then checks the outcome through the service's
 * REST API or directly through the mappers. All tests share one application context and store, so
 * each test uses its own event types and codes. The helpers at the end build the JSON relation
 * entries, send the commands and read the new id from the result field. A rejected command answers
 * 400 with its validation message in the message field, and left asserts that.
 */
package com.calnelor.monitoring.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The entity command handlers, reached through the entity store's command entry
 * ({@code /oqs/entities/{code}}) and read back through the service's REST API. Every test uses its
 * own codes, so they share one store.
 */
@SpringBootTest
@AutoConfigureMockMvc
class EntityCommandTest {

    /**
     * Read-side base path; it must match MonitoringApiV1.PREFIX, where the service's controllers
     * are mounted.
     */
    private static final String API = "/api/monitoring/v1";
    /**
     * Command base path; the entity code is appended, and for an update or delete the row id as
     * well.
     */
    private static final String OQS = "/oqs/entities/";

    @Autowired
    private MockMvc mvc;
    /**
     * The mappers read stored rows the REST API does not return, such as group relations, a
     * group's event types and node relations after a delete.
     */
    @Autowired
    private EventChainMapper eventChainMapper;
    @Autowired
    private EventFlowMapper eventFlowMapper;
    @Autowired
    private EventGroupMapper eventGroupMapper;
    @Autowired
    private EventGroupRelationMapper eventGroupRelationMapper;
    @Autowired
    private NodeRelationMapper nodeRelationMapper;

    @Test
    void eventCollectionIsCreatedUpdatedAndDeletedUnlessAChainOrGroupUsesIt() throws Exception {
        // Only a carries an applicant name, which the duplicate-type messages below quote back.
        long a = create("eventCollection", "{\"eventType\":\"ec-a\",\"eventName\":\"A\",\"applyUserName\":\"alice\"}");
        long b = create("eventCollection", "{\"eventType\":\"ec-b\",\"eventName\":\"B\"}");
        long c = create("eventCollection", "{\"eventType\":\"ec-c\",\"eventName\":\"C\"}");
        // A type made only of whitespace counts as empty and is rejected.
        left(post(OQS + "eventCollection"), "{\"eventType\":\" \"}", "事件类型不能为空!");
        // A second registration of an existing type fails, and the message names the type and its
        // first applicant.
        left(post(OQS + "eventCollection"), "{\"eventType\":\"ec-a\"}", "事件类型[ec-a]已被[alice]注册!");

        // Updating b with its own type succeeds, so the uniqueness check does not count the row
        // being updated; result 1 is one row changed.
        send(put(OQS + "eventCollection/" + b), "{\"eventType\":\"ec-b\",\"eventName\":\"B2\"}")
            .andExpect(jsonPath("$.result").value(1));
        // Moving b onto a type another row holds fails with the same message as on create.
        left(put(OQS + "eventCollection/" + b), "{\"eventType\":\"ec-a\"}", "事件类型[ec-a]已被[alice]注册!");
        // The list endpoint shows the new name, confirming the update was stored.
        call(get(API + "/event/events").param("eventType", "ec-b"))
            .andExpect(jsonPath("$.result.rows[0].eventName").value("B2"));

        // a becomes a node of a chain and b a node of a group. Neither can then be deleted, while
        // c, used by neither, can.
        create("eventChain", "{\"chain\":\"ec-chain\",\"nodeRelation\":[" + node(a) + "]}");
        create("eventGroup", "{\"groupCode\":\"ec-group\",\"nodeRelation\":[" + node(b) + "]}");
        // The message names the chain entity that blocks the delete.
        left(delete(OQS + "eventCollection/" + a), null, "该事件已在链路关系eventChain上使用无法删除!");
        // For a group, only the start of the message is checked.
        send(delete(OQS + "eventCollection/" + b), null).andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(startsWith("该事件已在事件组")));
        send(delete(OQS + "eventCollection/" + c), null).andExpect(jsonPath("$.result").value(1));
        // A total of zero confirms the deleted event no longer appears in the list.
        call(get(API + "/event/events").param("eventType", "ec-c")).andExpect(jsonPath("$.result.summary.total").value(0));
    }

    @Test
    void eventChainIsCheckedAndKeepsOrReplacesItsRelations() throws Exception {
        long a = event("ch-a");
        long b = event("ch-b");
        long c = event("ch-c");
        // Three nodes in a line, a to b to c. node(x, prev, next) writes at most one neighbour on
        // each side, and an empty string means none.
        long chainId = create("eventChain", "{\"chain\":\"ch\",\"chainName\":\"one\",\"nodeRelation\":["
            + node(a, "", b) + "," + node(b, a, c) + "," + node(c, b, "") + "]}");
        // Relations come back in walk order with their depth from the first node: a is level 0, b
        // level 1 and c level 2.
        call(get(API + "/event-chain/eventChain/" + chainId))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("ch-a", "ch-b", "ch-c")))
            .andExpect(jsonPath("$.result.relations[*].level").value(contains(0, 1, 2)));

        // The chain code is already taken.
        left(post(OQS + "eventChain"), "{\"chain\":\"ch\",\"nodeRelation\":[" + node(a) + "]}", "事件链路[ch]已存在!");
        // The same event twice in one chain is rejected.
        left(post(OQS + "eventChain"), "{\"chain\":\"ch2\",\"nodeRelation\":[" + node(a) + "," + node(a) + "]}",
            "事件链路的事件节点不允许重复");
        // A chain id is not an event id, so the node is reported as missing.
        left(post(OQS + "eventChain"), "{\"chain\":\"ch2\",\"nodeRelation\":[" + node(chainId) + "]}",
            "关系节点上有不存在的节点!");
        // An entry with only nodeId, and no prevNodeIds, nextNodeIds or flowId, fails the
        // structure check.
        left(post(OQS + "eventChain"), "{\"chain\":\"ch2\",\"nodeRelation\":[{\"nodeId\":" + a + "}]}",
            "关系结构和定义的结构不一致!");
        // A chain without nodeRelation is rejected on create.
        left(post(OQS + "eventChain"), "{\"chain\":\"ch2\"}", "事件链路上节点信息不能为空!");

        // without relations only the chain fields change
        send(put(OQS + "eventChain/" + chainId), "{\"chainName\":\"two\"}").andExpect(jsonPath("$.result").value(1));
        // The name changed and all three relations are still in place.
        call(get(API + "/event-chain/eventChain/" + chainId))
            .andExpect(jsonPath("$.result.chainName").value("two"))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("ch-a", "ch-b", "ch-c")));
        // With nodeRelation present, the relations are replaced in full and the code may change,
        // because no flow uses this chain. The new shape is c to a.
        send(put(OQS + "eventChain/" + chainId),
            "{\"chain\":\"ch-new\",\"nodeRelation\":[" + node(c, "", a) + "," + node(a, c, "") + "]}")
            .andExpect(jsonPath("$.result").value(1));
        // Only c and a remain, in the new order; b's relation is gone.
        call(get(API + "/event-chain/eventChain/" + chainId))
            .andExpect(jsonPath("$.result.chain").value("ch-new"))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("ch-c", "ch-a")));

        // Deleting the chain also removes its node relations, as the mapper check below shows.
        send(delete(OQS + "eventChain/" + chainId), null).andExpect(jsonPath("$.result").value(1));
        // The read API answers with a message rather than a missing row.
        call(get(API + "/event-chain/eventChain/" + chainId)).andExpect(jsonPath("$.message").value("链路不存在!"));
        assertThat(nodeRelationMapper.findByChainId(ChainType.EVENT_CHAIN, chainId)).isEmpty();
        // A second delete fails, and the message carries the chain id.
        left(delete(OQS + "eventChain/" + chainId), null, "链路[" + chainId + "]不存在");
    }

    @Test
    void aChainThatAFlowUsesTakesEditsThatKeepItsCode() throws Exception {
        // Tests that a chain in use keeps its code but still accepts other edits.
        long a = event("used-a");
        long chainId = create("eventChain", "{\"chain\":\"used\",\"nodeRelation\":[" + node(a) + "]}");
        long groupId = create("eventGroup", "{\"groupCode\":\"used-g\",\"nodeRelation\":[" + node(a) + "]}");
        long groupChainId = create("eventGroupChain", "{\"chain\":\"used-gc\",\"nodeRelation\":[" + node(groupId) + "]}");
        // Flows naming these codes mark both chains as in use.
        flow("used");
        flow("used-gc");

        // Sending the same code with a new name is accepted for a chain in use.
        send(put(OQS + "eventChain/" + chainId), "{\"chain\":\"used\",\"chainName\":\"two\"}")
            .andExpect(jsonPath("$.result").value(1));
        // The new name is checked directly on the stored row.
        assertThat(eventChainMapper.findOneById(chainId).getChainName()).isEqualTo("two");
        // Changing the code of an event chain in use fails, and the message quotes its current
        // code.
        left(put(OQS + "eventChain/" + chainId), "{\"chain\":\"used-new\"}", "事件链路[used]已被使用，无法修改!");
        // The group chain accepts the same kind of edit that keeps its code.
        send(put(OQS + "eventGroupChain/" + groupChainId), "{\"chain\":\"used-gc\",\"chainName\":\"two\"}")
            .andExpect(jsonPath("$.result").value(1));
        // For a group chain, the message quotes the requested new code rather than the current
        // one.
        left(put(OQS + "eventGroupChain/" + groupChainId), "{\"chain\":\"used-gc-new\"}", "事件链路[used-gc-new]已被使用，无法修改!");
    }

    @Test
    void eventGroupKeepsItsEventsAndEventTypes() throws Exception {
        // Tests how a group's event types and node list follow its events.
        long a = event("gr-a");
        long b = event("gr-b");
        long groupId = create("eventGroup", "{\"groupCode\":\"gr\",\"groupName\":\"one\",\"nodeRelation\":["
            + node(a) + "," + node(b) + "]}");
        // The group row keeps its events' types as a comma-joined list, checked here without
        // regard to order.
        assertThat(eventGroupMapper.findOneById(groupId).getEventTypes().split(",")).containsExactlyInAnyOrder("gr-a", "gr-b");
        // Relations keep the nodes in the order they were given.
        assertThat(eventGroupRelationMapper.findByGroupId(groupId)).extracting(EventGroupRelation::getNodeId)
            .containsExactly(a, b);

        // The group code is already taken.
        left(post(OQS + "eventGroup"), "{\"groupCode\":\"gr\",\"nodeRelation\":[" + node(a) + "]}", "事件组[gr]已存在!");
        // An empty node list is rejected.
        left(post(OQS + "eventGroup"), "{\"groupCode\":\"gr2\",\"nodeRelation\":[]}", "事件组必须包含一个事件!");
        // The same event twice in one group is rejected.
        left(post(OQS + "eventGroup"), "{\"groupCode\":\"gr2\",\"nodeRelation\":[" + node(b) + "," + node(b) + "]}",
            "事件组里的事件节点不允许重复");

        // Replacing the node list with b alone rewrites both the stored event types and the
        // relations.
        send(put(OQS + "eventGroup/" + groupId), "{\"groupName\":\"two\",\"nodeRelation\":[" + node(b) + "]}")
            .andExpect(jsonPath("$.result").value(1));
        assertThat(eventGroupMapper.findOneById(groupId).getGroupName()).isEqualTo("two");
        assertThat(eventGroupMapper.findOneById(groupId).getEventTypes()).isEqualTo("gr-b");
        assertThat(eventGroupRelationMapper.findByGroupId(groupId)).extracting(EventGroupRelation::getNodeId)
            .containsExactly(b);

        // A group not used by any chain can be deleted.
        send(delete(OQS + "eventGroup/" + groupId), null).andExpect(jsonPath("$.result").value(1));
        // Deleting the group leaves no row behind.
        assertThat(eventGroupMapper.findOneById(groupId)).isNull();
    }

    @Test
    void eventGroupChainIsBuiltOverGroupsThatItKeepsInUse() throws Exception {
        // Two groups with one event each; the nodes of a group chain are group ids, not event ids.
        long ga = create("eventGroup", "{\"groupCode\":\"gc-ga\",\"groupName\":\"GA\",\"nodeRelation\":["
            + node(event("gc-a")) + "]}");
        long gb = create("eventGroup", "{\"groupCode\":\"gc-gb\",\"groupName\":\"GB\",\"nodeRelation\":["
            + node(event("gc-b")) + "]}");
        long chainId = create("eventGroupChain", "{\"chain\":\"gc\",\"nodeRelation\":["
            + node(ga, "", gb) + "," + node(gb, ga, "") + "]}");
        // The nodes of a group chain are shown by group code and group name, with levels in walk
        // order.
        call(get(API + "/event-chain/eventGroupChain/" + chainId))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("gc-ga", "gc-gb")))
            .andExpect(jsonPath("$.result.relations[*].nodeName").value(contains("GA", "GB")))
            .andExpect(jsonPath("$.result.relations[*].level").value(contains(0, 1)));
        // An event chain id is not a group id, so the node is rejected as invalid.
        left(post(OQS + "eventGroupChain"), "{\"chain\":\"gc2\",\"nodeRelation\":[" + node(chainId) + "]}",
            "关系节点上的节点无效");
        // A group used as a node of a chain cannot be deleted.
        left(delete(OQS + "eventGroup/" + ga), null, "该事件组已在链路关系上使用无法删除!");

        // Reverses the order to gb then ga.
        send(put(OQS + "eventGroupChain/" + chainId), "{\"nodeRelation\":[" + node(gb, "", ga) + "," + node(ga, gb, "") + "]}")
            .andExpect(jsonPath("$.result").value(1));
        // A later update without nodeRelation keeps the reversed relations.
        send(put(OQS + "eventGroupChain/" + chainId), "{\"chainName\":\"renamed\"}").andExpect(jsonPath("$.result").value(1));
        // The levels are still 0 and 1, now counted from gb.
        call(get(API + "/event-chain/eventGroupChain/" + chainId))
            .andExpect(jsonPath("$.result.chainName").value("renamed"))
            .andExpect(jsonPath("$.result.relations[*].node").value(contains("gc-gb", "gc-ga")))
            .andExpect(jsonPath("$.result.relations[*].level").value(contains(0, 1)));

        // Once the chain is deleted and its relations are gone, the group it used can be deleted.
        send(delete(OQS + "eventGroupChain/" + chainId), null).andExpect(jsonPath("$.result").value(1));
        assertThat(nodeRelationMapper.findByChainId(ChainType.EVENT_GROUP_CHAIN, chainId)).isEmpty();
        send(delete(OQS + "eventGroup/" + ga), null).andExpect(jsonPath("$.result").value(1));
    }

    @Test
    void aFailedTransactionLeavesTheStoreAsItWas() throws Exception {
        long a = event("tx-a");
        long b = event("tx-b");
        // node ids in the id lists must be strings: numbers fail after the chain row is written
        String numbers = "[{\"nodeId\":" + a + ",\"prevNodeIds\":[],\"nextNodeIds\":[" + b + "],\"flowId\":\"f\"},"
            + "{\"nodeId\":" + b + ",\"prevNodeIds\":[" + a + "],\"nextNodeIds\":[],\"flowId\":\"f\"}]";
        // The create fails after writing the chain row. No chain tx exists afterwards, so the
        // chain row was rolled back. Passing null skips the exact-message check so that only the
        // prefix is matched.
        left(post(OQS + "eventChain"), "{\"chain\":\"tx\",\"nodeRelation\":" + numbers + "}", null)
            .andExpect(jsonPath("$.message").value(startsWith("事件链路创建失败!")));
        assertThat(eventChainMapper.findOneByChain("tx")).isNull();

        // The same code now succeeds, showing that the failed attempt left nothing that blocks it.
        long chainId = create("eventChain", "{\"chain\":\"tx\",\"chainName\":\"kept\",\"nodeRelation\":["
            + node(a, "", b) + "," + node(b, a, "") + "]}");
        // the old relations are deleted before the new ones fail
        left(put(OQS + "eventChain/" + chainId), "{\"chainName\":\"lost\",\"nodeRelation\":" + numbers + "}", null)
            .andExpect(jsonPath("$.message").value(startsWith("事件链路修改失败!")));
        // The rename in the failed update was rolled back.
        assertThat(eventChainMapper.findOneById(chainId).getChainName()).isEqualTo("kept");
        // The relations removed during the failed update are back as before: a points to b, and b
        // has no next node.
        assertThat(nodeRelationMapper.findByChainId(ChainType.EVENT_CHAIN, chainId))
            .extracting(NodeRelation::getNodeId, NodeRelation::getNextNodeIds)
            .containsExactly(tuple(a, String.valueOf(b)),
                tuple(b, null));
    }

    /**
     * Stores a flow through the mapper that names a chain code, which marks that chain as in use.
     * The traceId is derived from the code.
     */
    private void flow(String chain) {
        EventFlow flow = new EventFlow();
        flow.setTraceId(chain + "-trace");
        flow.setChain(chain);
        eventFlowMapper.insert(flow);
    }

    /**
     * Registers an event whose type and name are both the given string, and returns its id.
     */
    private long event(String eventType) throws Exception {
        return create("eventCollection", "{\"eventType\":\"" + eventType + "\",\"eventName\":\"" + eventType + "\"}");
    }

    /**
     * Sends a create command, requires status 200 and reads the result field as the new id.
     * JsonPath may return an Integer or a Long, hence the Number cast.
     */
    private long create(String code, String json) throws Exception {
        String body = send(post(OQS + code), json).andExpect(status().isOk()).andReturn().getResponse()
            .getContentAsString();
        return ((Number) JsonPath.read(body, "$.result")).longValue();
    }

    /**
     * Requires status 400. A null message skips the message check, so the caller can match a
     * prefix instead.
     */
    private ResultActions left(MockHttpServletRequestBuilder request, String json, String message) throws Exception {
        ResultActions result = send(request, json).andExpect(status().isBadRequest());
        return message == null ? result : result.andExpect(jsonPath("$.message").value(message));
    }

    /**
     * Adds tenant 1 and user 7 headers to every command. A null json sends no body and no content
     * type, which is what a delete needs.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        request.header("x-tenant-id", "1").header("x-user-id", "7");
        return call(json == null ? request : request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Sends the request as is, without the tenant and user headers; used for the read API.
     */
    private ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request);
    }

    /** A relation entry of the chain-relation schema; prev / next are a node id or "" for none. */
    private static String node(long id, Object prev, Object next) {
        // For example, node(5, "", 6) gives nodeId 5, prevNodeIds [], nextNodeIds ["6"] and flowId
        // "f5". Neighbour ids are written as JSON strings, because the transaction test shows that
        // numbers fail.
        return "{\"nodeId\":" + id + ",\"prevNodeIds\":" + ids(prev) + ",\"nextNodeIds\":" + ids(next)
            + ",\"flowId\":\"f" + id + "\"}";
    }

    /**
     * A node with no neighbours on either side.
     */
    private static String node(long id) {
        return node(id, "", "");
    }

    private static String ids(Object id) {
        // The empty string becomes an empty array. Any other value becomes a one-element array
        // holding its string form, so a long id is written as its digits in quotes.
        return "".equals(id) ? "[]" : "[\"" + id + "\"]";
    }
}
