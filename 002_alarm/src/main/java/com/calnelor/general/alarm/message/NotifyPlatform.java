/*
 * Enumerates two notification platform values, DING and XFORCE.
 */
package com.calnelor.general.alarm.message;

public enum NotifyPlatform {

    DING,

    XFORCE
}
