package com.calnelor.ultraman.app.monitoringplatform.metadata.dict;

/**
 * 链路类型
 */
public enum ChainType {
    /** 事件链路 **/
    EVENT_CHAIN("eventChain", "事件链路"),
    /** 事件组链路 **/
    EVENT_GROUP_CHAIN("eventGroupChain", "事件组链路");

    private final String code;
    private final String name;

    ChainType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String code() {
        return code;
    }

    /**
     * @return the chain type of the code, null when the code is unknown
     */
    public static ChainType fromCode(String code) {
        for (ChainType chainType : values()) {
            // A null or unknown code matches nothing and ends in null, never an exception, so
            // callers must check.
            if (chainType.code.equals(code)) {
                return chainType;
            }
        }
        return null;
    }
}
