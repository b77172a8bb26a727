/*
 * Unchecked exception whose message is built from a format using {} placeholders, filled in order
 * from the arguments.
 */
package com.calnelor.general.utils.exception;

import org.apache.commons.lang3.StringUtils;

public class BusinessException extends RuntimeException {

  public BusinessException(final String format, Object... objects) {
    super(formatMessage(format, objects));
  }

  private static String formatMessage(String format, Object[] objects) {
    // Each {} becomes %s, so ("code {} missing", "A1") gives "code A1 missing".
    format = StringUtils.replace(format, "{}", "%s");
    return String.format(format, objects);
  }

  public BusinessException(String format, Throwable throwable, Object... objects) {
    super(formatMessage(format, objects), throwable);
  }

  /**
   * Skips stack capture, so instances carry no stack trace.
   */
  @Override
  public Throwable fillInStackTrace() {
    return this;
  }
}
