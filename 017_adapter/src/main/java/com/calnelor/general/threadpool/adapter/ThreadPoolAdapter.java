/*
 * Declares a contract exposing a map of named executor services under a string mark.
 */
package com.calnelor.general.threadpool.adapter;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface ThreadPoolAdapter {

    String mark();

    Map<String, ExecutorService> executors();
}
