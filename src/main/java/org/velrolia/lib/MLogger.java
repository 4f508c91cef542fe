/*
 * Logging contract: debug, error with optional throwable, and stack-trace debug.
 */
package org.velrolia.lib;

public interface MLogger {
  void debug(String text);
  void error(String text);
  void error(String text, Throwable t);
  void debugWithStackTrace(String text);
}
