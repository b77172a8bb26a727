/*
 * Maps an UltramanLog onto an UltramanLogEvent; the mapper is registered as a Spring bean.
 */
package com.calnelor.general.ultraman.converter;

import com.calnelor.general.ultraman.domain.UltramanLog;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface Converter {

    UltramanLogEvent convert(UltramanLog ultramanLog);

}
