/*
 * Builds the set of tenant codes, which always contains "oqs_master"; when a multi-tenant config
 * is present, it also holds one tenant key for each distinct value in that config's tenant map.
 */
package com.calnelor.general.ultraman.util;

import com.calnelor.ultraman.oqsengine.sdk.service.core.tenant.MultiTenantConfig;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MultiOQSUtil {
    private static final Logger log = LoggerFactory.getLogger(MultiOQSUtil.class);

    /**
     * An empty Optional means no multi-tenant config, so only the master code is returned.
     */
    private final Optional<MultiTenantConfig> multiTenantConfigOptional;

    public Set<String> getMultiTenants() {

        Set<String> tenantCodes = new HashSet<>();
        //set master
        tenantCodes.add("oqs_master");
        if(!multiTenantConfigOptional.isPresent()){
            return tenantCodes;
        }

        // Keys are grouped by their mapped value and the first key of each group is kept, so
        // {a->x, b->x, c->y} adds a and c. A null map adds nothing.
        MapUtils.emptyIfNull(multiTenantConfigOptional.get().getTenantMap()).entrySet().stream()
                .collect(Collectors.groupingBy(Map.Entry::getValue)).entrySet()
                .forEach(entry -> {
                    tenantCodes.add(entry.getValue().get(0).getKey());
                });
        return tenantCodes;
    }

    /**
     * Spring can build this bean without a MultiTenantConfig bean, passing an empty Optional.
     */
    public MultiOQSUtil(Optional<MultiTenantConfig> multiTenantConfigOptional) {
        this.multiTenantConfigOptional = multiTenantConfigOptional;
    }
}
