/*
 * Turns a domain log record into a new log event by copying each field in turn, with the name
 * built by the interface's default method and the nested tenant details rebuilt as the event-side
 * tenant type. A null record gives null, and so does a null tenant.
 */
package com.calnelor.general.ultraman.acl;

import com.calnelor.general.ultraman.domain.UltramanLog;
import com.calnelor.xlog.core.model.TenantInfo;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;

import org.springframework.stereotype.Component;

@Component
public class ConverterImpl
        implements Converter {

    @Override
    public UltramanLogEvent convert(UltramanLog ultramanLog) {
        // Checked before anything else, because the name step reads the record's fields.
        if ( ultramanLog == null ) {
            return null;
        }

        UltramanLogEvent ultramanLogEvent = new UltramanLogEvent();

        // Reuses the interface's default name rule, so the "method:entityCode" format is defined
        // in one place.
        ultramanLogEvent.setName( asName( ultramanLog ) );
        ultramanLogEvent.setStartTimestamp( ultramanLog.getStartTimestamp() );
        ultramanLogEvent.setThrowable( ultramanLog.getThrowable() );
        ultramanLogEvent.setTenantInfo( tenantInfoToTenantInfo( ultramanLog.getTenantInfo() ) );
        ultramanLogEvent.setSuccessful( ultramanLog.isSuccessful() );
        ultramanLogEvent.setMethod( ultramanLog.getMethod() );
        ultramanLogEvent.setEntityCode( ultramanLog.getEntityCode() );
        ultramanLogEvent.setRequestText( ultramanLog.getRequestText() );
        ultramanLogEvent.setRequestSize( ultramanLog.getRequestSize() );
        ultramanLogEvent.setResponseText( ultramanLog.getResponseText() );
        ultramanLogEvent.setResponseSize( ultramanLog.getResponseSize() );

        return ultramanLogEvent;
    }

    /**
     * The domain and event tenant types share a simple name, so the domain one is fully qualified;
     * five fields are copied one by one into a new instance.
     */
    protected TenantInfo tenantInfoToTenantInfo(com.calnelor.general.ultraman.domain.vo.TenantInfo tenantInfo) {
        if ( tenantInfo == null ) {
            return null;
        }

        TenantInfo tenantInfo1 = new TenantInfo();

        tenantInfo1.setTenantId( tenantInfo.getTenantId() );
        tenantInfo1.setTenantName( tenantInfo.getTenantName() );
        tenantInfo1.setTenantCode( tenantInfo.getTenantCode() );
        tenantInfo1.setUsername( tenantInfo.getUsername() );
        tenantInfo1.setClientId( tenantInfo.getClientId() );

        return tenantInfo1;
    }
}
