/*
 * Carries per-call state, such as a stopwatch, between aspect callbacks.
 */
package com.calnelor.general.utils.aop;

import com.google.common.base.Stopwatch;
import lombok.Data;

@Data
public class AspectContext {

  private long time;
  private Stopwatch stopwatch;

}
