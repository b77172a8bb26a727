/*
 * Maps the domain log record to the log event type as a Spring bean, deriving the event name from
 * the method and entity code instead of copying a field.
 */
package com.calnelor.general.ultraman.acl;

import com.calnelor.general.ultraman.domain.UltramanLog;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

@Mapper(componentModel = "spring")
public interface Converter {

    @Mapping(target = "name", source = "ultramanLog", qualifiedByName = "asName")
    UltramanLogEvent convert(UltramanLog ultramanLog);

    @Named("asName")
    default String asName(UltramanLog ultramanLog) {

        // Joins with a colon, so method "GET" and entity code "E1" give "GET:E1"; a null part
        // becomes the text "null".
        return ultramanLog.getMethod() + ":" + ultramanLog.getEntityCode();
    }
}
