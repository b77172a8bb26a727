package com.calnelor.general.alarm.service;

/**
 * Implements SendMessageHandler, which declares no methods.
 */
public class DingSendMessageHandler implements SendMessageHandler{
}
