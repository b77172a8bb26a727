/*
 * Storage app ids, each carrying the string name sent to the file service.
 */
package com.calnelor.general.file;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 文件服务的存储应用id
 */
@Getter
@AllArgsConstructor
public enum AppIdEnum {

    PURCHASER("purchaser");

    private final String name;
}
