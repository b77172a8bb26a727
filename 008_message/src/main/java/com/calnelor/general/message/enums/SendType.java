package com.calnelor.general.message.enums;

/**
 * @Description SendType
 **/
public enum SendType {

    /** 邮件 */
    Email,

    /** 短信*/
    Sms
}
