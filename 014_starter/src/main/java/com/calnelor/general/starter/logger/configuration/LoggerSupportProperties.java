/*
 * Binds the map under the given prefix, whose keys are bean class names and whose values are
 * annotation class names, and turns it into pairs of loaded Class objects. The public getter
 * resolves both names of each entry through the private loader helper.
 */
package com.calnelor.general.starter.logger.configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import org.apache.commons.collections4.MapUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "xforce.gen-tool.logger.support")
public class LoggerSupportProperties {
    /**
     * bean 类名对应使用的注解类名
     * 例如用于controller 可以取 RequestMapping
     */
    private Map<String, String> traceSupportAnnotations;

    public Map<Class, Class> getTraceSupportAnnotationsClass() {
        if (MapUtils.isEmpty(traceSupportAnnotations)) {
            // A null or empty map returns the shared immutable empty map, so callers must not add
            // to the result.
            return Collections.EMPTY_MAP;
        }

        Map<Class, Class> result = new HashMap<>();
        traceSupportAnnotations.forEach((k, v) -> {
            Optional<Class> bean = getClass(k);
            Optional<Class> annotation = getClass(v);

            // An entry is dropped without error if either name fails to load, so a valid bean
            // mapped to a missing annotation yields nothing.
            if (bean.isPresent() && annotation.isPresent()) {
                result.put(bean.get(), annotation.get());
            }
        });
        return result;
    }

    private Optional<Class> getClass(String className) {
        try {
            // The no-argument getClass() is Object's, not this helper, so there is no recursion;
            // loading uses this class's own class loader.
            return Optional.ofNullable(getClass().getClassLoader().loadClass(className));
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
    }
}
