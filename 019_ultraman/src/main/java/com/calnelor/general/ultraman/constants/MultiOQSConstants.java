/*
 * Holds one shared string constant, the name given to the default master.
 */
package com.calnelor.general.ultraman.constants;

public class MultiOQSConstants {
    
    /**
     * DEFAULT MASTER
     */
    public static final String OQS_MASTER = "oqs_master";
}
