/*
 * Holds the chain-relation JSON bound from the setting prefix. When that property is blank it
 * falls back to the classpath resource schema/chain-relation.json, and it parses the text into a
 * map on request.
 */
package com.calnelor.monitoring.service.infrastructure.configuration.setting;

import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.general.utils.PropsUtil;
import com.calnelor.general.utils.json.JsonUtil;

import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "setting")
@Component
@Data
public class SettingProperties {

    public static final String RES_ROOT = "schema/";
    private static final String JSON_SUFFIX = ".json";

    private String chainRelation;

    public String getChainRelation() {
        // Loads lazily and caches the text in the field, so the resource is read once unless the
        // loaded text is itself blank.
        if (StringUtils.isBlank(chainRelation)) {
            chainRelation = GeneralUtil.asString(PropsUtil.getResourceAsStream(RES_ROOT + "chain-relation" + JSON_SUFFIX));
        }
        return chainRelation;
    }

    public Map<String,Object> getChainRelationMap() {
        // Parses anew on every call; the map is not cached, so callers may change it freely.
        return JsonUtil.parseObject(getChainRelation(), Map.class);
    }
}
