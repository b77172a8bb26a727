/*
 * Holds an error code and its replacement message; Lombok generates the accessors, equals,
 * hashCode and both constructors.
 */
package com.calnelor.general.starter.errorcode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 错误码配置:错误码及替换后的错误信息.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorCode {

    private String code;

    private String message;
}
