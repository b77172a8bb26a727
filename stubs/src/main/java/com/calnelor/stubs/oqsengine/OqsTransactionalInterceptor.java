package com.calnelor.stubs.oqsengine;

import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.transactional.annotation.OqsTransactional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.ObjectProvider;

/**
 * Stand-in for the entity-store SDK's transaction of an {@link OqsTransactional} method: the
 * in-memory store's writes of the call are kept when it returns and undone when it throws. A call
 * inside an open transaction joins it.
 */
public class OqsTransactionalInterceptor implements MethodInterceptor {

    private final ObjectProvider<BusinessFacade> businessFacade;

    public OqsTransactionalInterceptor(ObjectProvider<BusinessFacade> businessFacade) {
        this.businessFacade = businessFacade;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        BusinessFacade store = businessFacade.getObject();
        if (!store.begin()) {
            return invocation.proceed();
        }
        try {
            Object result = invocation.proceed();
            store.commit();
            return result;
        } catch (Throwable e) {
            store.rollback();
            throw e;
        }
    }
}
