/*
 * Enumerates where error code dictionaries are read from.
 */
package com.calnelor.general.starter.errorcode;

public enum RepositoryType {

    //本地存储，基于本地实现的ErrorCodeConfigRepository
    LOCAL,
    //远程存储
    REMOTE,
    //基于Apollo
    APOLLO
}
