/*
 * Copies an UltramanLog field by field into a new UltramanLogEvent, and converts its tenant info
 * into the xlog TenantInfo type through a helper. Both methods return null for null input and
 * build fresh objects, so the event never shares its tenant object with the log.
 */
package com.calnelor.general.ultraman.converter;

import com.calnelor.general.ultraman.domain.UltramanLog;
import com.calnelor.xlog.core.model.TenantInfo;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;

import org.springframework.stereotype.Component;

@Component
public class ConverterImpl implements Converter {

    @Override
    public UltramanLogEvent convert(UltramanLog ultramanLog) {
        if ( ultramanLog == null ) {
            return null;
        }

        UltramanLogEvent ultramanLogEvent = new UltramanLogEvent();

        // Only the ten fields below are copied; params and preTenantInfo on the log have no
        // counterpart here and are dropped.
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
     * Copies the five tenant fields into a new instance. The two TenantInfo types share a simple
     * name, hence the fully qualified parameter type.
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
