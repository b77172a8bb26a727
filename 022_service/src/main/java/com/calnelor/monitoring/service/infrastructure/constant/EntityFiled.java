/*
 * Holds entity field names as shared string constants, here the key for node relations.
 */
package com.calnelor.monitoring.service.infrastructure.constant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityFiled {


    private static final Logger log = LoggerFactory.getLogger(EntityFiled.class);

    public static final String NODE_RELATION = "nodeRelation";


}
