/*
 * Keeps a per-thread stack of variable maps for log titles. createVariableStack pushes a fresh
 * map, creating the stack when it is absent or empty; putVariable writes into the top map;
 * getVariables pops that map; removeIfEmpty clears the thread-local once nothing is left. Nested
 * calls each get their own map. The value is a TransmittableThreadLocal, so it also reaches tasks
 * run through TTL-wrapped executors.
 */
package com.calnelor.general.starter.logger.web;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogRecordHolder {
    private static final Logger log = LoggerFactory.getLogger(LogRecordHolder.class);
    private static final ThreadLocal<Stack<Map<String,Object>>> VARIABLE_MAP = new TransmittableThreadLocal<>();

    static void createVariableStack(){
        Stack<Map<String,Object>> stack = VARIABLE_MAP.get();
        if(null == stack || stack.isEmpty()){
            stack = new Stack<>();
            VARIABLE_MAP.set(stack);
        }
        stack.add(new HashMap<>());
    }
    static Map<String,Object> getVariables(){
        if(null == VARIABLE_MAP.get() || VARIABLE_MAP.get().isEmpty()){
            log.warn("title not exist expression");
            return new HashMap<>();
        }
        return VARIABLE_MAP.get().pop();
    }

    static void removeIfEmpty(){
        if(null == VARIABLE_MAP.get() || VARIABLE_MAP.get().isEmpty()){
            VARIABLE_MAP.remove();
        }
    }
    public static void putVariable(String key,Object value){
        Stack<Map<String,Object>> stack = VARIABLE_MAP.get();
        if(null == stack){
            log.warn("stack {} is null",key);
            return;
        }
        // Peek on an empty stack throws EmptyStackException, so puts must fall between
        // createVariableStack and the matching getVariables.
        stack.peek().put(key,value);
    }
}
