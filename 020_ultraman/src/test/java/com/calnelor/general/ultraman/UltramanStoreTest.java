/*
 * Exercises the ultraman store layer in one Spring Boot context. The typed EventGroupStore and the
 * UltramanDataStoreFacadeWrapper call the entity store, and the tests check the results along with
 * the log lines, xlog events, Prometheus summaries and alarms the advice produces. A separate
 * receiver application, started in a static field before the context, takes the alarm webhook; its
 * port reaches the properties through @DynamicPropertySource, and it is closed after all tests.
 * The properties fix the default page size at 2 and map tenant codes t1 and t2 to store instance
 * oqs_a and t3 to oqs_b. The context service is cleared after each test, so a tenant code set in
 * one test cannot carry into the next.
 */
package com.calnelor.general.ultraman;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.calnelor.general.ultraman.UltramanTestApplication.EventGroupStore;
import com.calnelor.general.ultraman.exception.UltramanException;
import com.calnelor.general.ultraman.sharding.ShardingInfo;
import com.calnelor.general.ultraman.store.UltramanDataStoreFacadeWrapper;
import com.calnelor.general.ultraman.util.MultiOQSUtil;
import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRange;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.vavr.Tuple;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * A typed store of the service's event groups on the stand-in entity store, every call through the
 * advice. Each test uses its own group codes, so they share one store.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = UltramanTestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "spring.application.name=ultraman-test",
        "management.metrics.export.prometheus.enabled=true",
        "xforce.general.ultraman.store.log-enabled=true",
        "xforce.general.ultraman.store.log-request-enabled=true",
        "xforce.general.ultraman.store.log-response-enabled=true",
        "xforce.general.ultraman.store.default-page-size=2",
        "xlog.store-name=ultraman-store",
        "xlog.ultraman.enabled=true",
        "ultraman.multi-tenant.enabled=true",
        "ultraman.multi-tenant.tenant-map.t1=oqs_a",
        "ultraman.multi-tenant.tenant-map.t2=oqs_a",
        "ultraman.multi-tenant.tenant-map.t3=oqs_b",
        "xforce.gen-tool.alarm.notifies[0].enabled=true",
        "xforce.gen-tool.alarm.notifies[0].notify-id=exception-notify-id",
        "xforce.gen-tool.alarm.notifies[0].keyword=告警",
        "xforce.gen-tool.alarm.notifies[0].platforms[0].platform=DING",
        "xforce.gen-tool.alarm.notifies[0].platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=ultraman"})
class UltramanStoreTest {

    // A static initializer runs before Spring builds the context, so the receiver's port exists
    // when dingtalk.port is resolved.
    static final ConfigurableApplicationContext receiver = UltramanTestApplication.startReceiver();

    @DynamicPropertySource
    static void receiverPort(DynamicPropertyRegistry registry) {
        // The supplier is evaluated lazily, when the webhook property is first resolved.
        registry.add("dingtalk.port", () -> receiver.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    static void stopReceiver() {
        receiver.close();
    }

    @Autowired
    EventGroupStore store;
    @Autowired
    UltramanDataStoreFacadeWrapper wrapper;
    @Autowired
    ContextService contextService;
    @Autowired
    PrometheusMeterRegistry prometheusMeterRegistry;
    @Autowired
    MultiOQSUtil multiOQSUtil;

    @AfterEach
    void clearContext() {
        // Removes the tenant code and anything else the test put into the shared context service.
        contextService.clear();
    }

    static EventGroup group(String code, String name) {
        EventGroup group = new EventGroup();
        group.setGroupCode(code);
        group.setGroupName(name);
        return group;
    }

    @Test
    void aTypedStoreCreatesFindsPagesUpdatesAndDeletesThroughTheAdvice(CapturedOutput output) {
        // insert returns the new row id, which the later find, update and delete steps reuse.
        Long id = store.insert(group("job-a", "A"));
        store.insertBatch(List.of(group("job-b", "B"), group("job-c", "C")));

        assertThat(store.findOneByKeys(Tuple.of("groupCode", "job-a")).getGroupName()).isEqualTo("A");
        assertThat(store.findOneById(id).getGroupCode()).isEqualTo("job-a");
        assertThat(store.findCollectionMapByIds(store.entityClass(), List.of(id)).getRows())
                .extracting(row -> row.get("groupCode")).containsExactly("job-a");
        // Three codes match; with pages of 2, page 1 holds job-a and job-b and page 2 holds only
        // job-c, while the total stays 3 and size reports the page size 2, not the row count.
        Page<EventGroup> page = store.findPageByCondition(new RequestBuilder()
                .field("groupCode", ConditionOp.in, "job-a", "job-b", "job-c").pageNo(2).pageSize(2).build());
        assertThat(page.getSummary().getTotal()).isEqualTo(3);
        assertThat(page.getRows()).extracting(EventGroup::getGroupCode).containsExactly("job-c");
        assertThat(page.getSize()).isEqualTo(2);
        assertThat(page.getCurrent()).isEqualTo(2);

        EventGroup renamed = group("job-a", "A2");
        renamed.setId(id);
        // Returns the count of updated rows, 1 for the one id.
        assertThat(store.updateById(renamed)).isEqualTo(1);
        assertThat(store.findOneMapById(id)).containsEntry("groupName", "A2");
        assertThat(store.deleteOneByKeys(Tuple.of("groupCode", "job-a"))).isEqualTo(1);
        // A lookup of a deleted id yields null rather than an exception.
        assertThat(store.findOneById(id)).isNull();
        // At least 2, because job-b and job-c remain and other tests write to the same store.
        assertThat(store.countAll()).isGreaterThanOrEqualTo(2L);

        // The log lines name the underlying store operations (create, findOneByKey, updateById,
        // countAll), not the typed methods; the xlog event carries the configured store name.
        assertThat(output).contains("method:create,entity:eventGroup,",
                "method:findOneByKey,entity:eventGroup,", "method:updateById,entity:eventGroup,",
                "method:countAll,entity:eventGroup,", "xlog event: UltramanLogEvent{name=insert:eventGroup, type=Ultraman, storeName=ultraman-store");
        // Each store operation becomes its own method label on the ultraman summary.
        assertThat(prometheusMeterRegistry.scrape())
                .contains("ultraman_summary_count{method=\"create\",}", "ultraman_summary_count{method=\"deleteByKey\",}");
    }

    @Test
    void pagesOfAQueryFollowItsRangeOrTheDefaultPageSize() {
        // Raw maps bypass the typed entity; all three rows share eventTypes "p", so they can be
        // queried together.
        wrapper.insertBatchMap(store.entityClass(), List.of(Map.of("groupCode", "page-x", "eventTypes", "p"),
                Map.of("groupCode", "page-y", "eventTypes", "p"), Map.of("groupCode", "page-z", "eventTypes", "p")));

        ExpQuery query = new ExpQuery();
        query.getConditions().addAll(new RequestBuilder().field("eventTypes", ConditionOp.eq, "p").build().getConditions());
        // ExpRange(1, 2) means page 1 with 2 rows, so the first two inserted rows, page-x and
        // page-y, come back.
        query.setRange(new ExpRange(1, 2));
        Page<Map<String, Object>> first = store.findPageMapByCondition(query);
        assertThat(first.getRows()).extracting(row -> row.get("groupCode")).containsExactly("page-x", "page-y");
        assertThat(first.getSize()).isEqualTo(2);
        assertThat(first.getCurrent()).isEqualTo(1);

        // without a page the default page size (2) applies; without paging at all every match comes back
        assertThat(store.findByCondition(new RequestBuilder().field("eventTypes", ConditionOp.eq, "p").build())).hasSize(2);
        assertThat(store.findAllWithoutPageAndSort(new RequestBuilder().field("eventTypes", ConditionOp.eq, "p").build())).hasSize(3);
    }

    @Test
    void aFailedCallAlarmsToDingTalkAndFailsAsUltramanException(CapturedOutput output) throws Exception {
        // A null list reaches the store and fails with a NullPointerException, which the advice
        // wraps in UltramanException while keeping it as the cause.
        assertThatThrownBy(() -> store.deleteBatch(null))
                .isInstanceOf(UltramanException.class).hasMessage("deleteBatch异常")
                .hasCauseInstanceOf(NullPointerException.class);

        // The first webhook body the receiver recorded; its text.content holds the alarm message.
        String text = (String) ((Map<?, ?>) UltramanTestApplication.received(receiver, "ultraman").get(0).get("text")).get("content");
        // The content starts with the configured keyword in brackets and names the application and
        // the failing call.
        assertThat(text).startsWith("[告警]").contains("appName：ultraman-test", "parames：deleteBatch:",
                "java.lang.NullPointerException");
        // The failed call is still logged under the store operation deleteMulti, marked
        // success:false, and counted in the summary.
        assertThat(output).contains("method:deleteMulti,entity:eventGroup,", "success:false");
        assertThat(prometheusMeterRegistry.scrape()).contains("ultraman_summary_count{method=\"deleteMulti\",}");
    }

    @Test
    void aShardedCallRunsUnderItsTenantCodeAndRestoresTheCallersTenant(CapturedOutput output) {
        IEntityClass eventGroup = store.entityClass();
        // The caller's own tenant, t1, set before the sharded call.
        contextService.set(ContextKeys.StringKeys.TENANTCODE_KEY, "t1");

        // The call runs under t3 from ShardingInfo, so the log shows tenantCode:t3 with
        // preTenantCode=t1 in extValues, and t1 is back in the context afterwards.
        Long id = wrapper.insert(eventGroup, ShardingInfo.builder().tenantCode("t3").build(), Map.of("groupCode", "shard-a"));
        assertThat(output).contains("method:create,entity:eventGroup,userName:null,userId:null,tenantId:null,tenantCode:t3,",
                "extValues={preTenantCode=t1, isMultiTenant=true}");
        assertThat((String) contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY)).isEqualTo("t1");

        // a failed sharded call restores the tenant too; without a tenant before, none is left
        contextService.clear();
        // The failure path with no prior tenant: the context ends without a tenant code key at
        // all, not with t3.
        assertThatThrownBy(() -> wrapper.deleteBatch(eventGroup, ShardingInfo.builder().tenantCode("t3").build(), null))
                .isInstanceOf(UltramanException.class);
        assertThat(contextService.getAll()).doesNotContainKey(ContextKeys.StringKeys.TENANTCODE_KEY);
        // The row inserted under t3 is found again when read under t3.
        assertThat(wrapper.findOneMapById(eventGroup, ShardingInfo.builder().tenantCode("t3").build(), id))
                .containsEntry("groupCode", "shard-a");
    }

    @Test
    void theTenantCodesAreTheMasterAndOnePerStoreInstance() {
        // t1 and t2 both map to oqs_a and t3 to oqs_b; one code per instance plus oqs_master gives
        // 3, and which of t1 or t2 stands for oqs_a isn't fixed, hence containsAnyOf.
        assertThat(multiOQSUtil.getMultiTenants()).hasSize(3).contains("oqs_master", "t3").containsAnyOf("t1", "t2");
        // With no tenant mapping only the master code remains.
        assertThat(new MultiOQSUtil(Optional.empty()).getMultiTenants()).containsExactly("oqs_master");
    }
}
