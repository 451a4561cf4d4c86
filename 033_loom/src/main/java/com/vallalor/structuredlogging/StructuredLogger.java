/*
 * Every level method either wraps a plain message as a single "msg" attribute or passes the
 * caller's map through unchanged. All of them end in log, which builds the line only when SLF4J
 * has the level enabled. Attributes appear in the map's iteration order, and
 * StructuredLogAttributeMap keeps insertion order.
 */
package com.vallalor.structuredlogging;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Writes one line per event through SLF4J: the event name, then its attributes as name=value
 * pairs, e.g. {@code event=cache-manager-cache-hit hash=ab12}. A message is written as the "msg"
 * attribute; a Throwable, given directly or as an attribute value, is also handed to SLF4J so its
 * stack trace is logged.
 */
public final class StructuredLogger {
  /**
   * Each instance wraps one SLF4J logger, named after the class given to getLogger.
   */
  private final Logger logger;

  private StructuredLogger(Logger logger) {
    this.logger = logger;
  }

  public static StructuredLogger getLogger(Class<?> clazz) {
    return new StructuredLogger(LoggerFactory.getLogger(clazz));
  }

  public void debug(EventType eventType, String message) {
    log(Level.DEBUG, eventType, StructuredLogAttributeMap.of("msg", message), null);
  }

  public void debug(EventType eventType, String message, Throwable throwable) {
    log(Level.DEBUG, eventType, StructuredLogAttributeMap.of("msg", message), throwable);
  }

  public void debug(EventType eventType, Map<String, ?> attributes) {
    log(Level.DEBUG, eventType, attributes, null);
  }

  public void info(EventType eventType, String message) {
    log(Level.INFO, eventType, StructuredLogAttributeMap.of("msg", message), null);
  }

  public void info(EventType eventType, String message, Throwable throwable) {
    log(Level.INFO, eventType, StructuredLogAttributeMap.of("msg", message), throwable);
  }

  public void info(EventType eventType, Map<String, ?> attributes) {
    log(Level.INFO, eventType, attributes, null);
  }

  public void warn(EventType eventType, String message) {
    log(Level.WARN, eventType, StructuredLogAttributeMap.of("msg", message), null);
  }

  public void warn(EventType eventType, String message, Throwable throwable) {
    log(Level.WARN, eventType, StructuredLogAttributeMap.of("msg", message), throwable);
  }

  public void warn(EventType eventType, Map<String, ?> attributes) {
    log(Level.WARN, eventType, attributes, null);
  }

  public void error(EventType eventType, String message) {
    log(Level.ERROR, eventType, StructuredLogAttributeMap.of("msg", message), null);
  }

  public void error(EventType eventType, String message, Throwable throwable) {
    log(Level.ERROR, eventType, StructuredLogAttributeMap.of("msg", message), throwable);
  }

  public void error(EventType eventType, Map<String, ?> attributes) {
    log(Level.ERROR, eventType, attributes, null);
  }

  /**
   * The level check comes first, so a disabled level costs neither string building nor a walk over
   * the attributes.
   */
  private void log(Level level, EventType eventType, Map<String, ?> attributes, Throwable throwable) {
    if (!logger.isEnabledForLevel(level)) {
      return;
    }
    // An explicit throwable always wins. Otherwise the first attribute value that is a Throwable
    // becomes the cause, and any later ones only show as text.
    Throwable cause = throwable;
    StringBuilder line = new StringBuilder("event=").append(eventType);
    for (Map.Entry<String, ?> attribute : attributes.entrySet()) {
      Object value = attribute.getValue();
      if (cause == null && value instanceof Throwable) {
        cause = (Throwable) value;
      }
      // A Throwable attribute is still written into the line as text, through format.
      line.append(' ').append(attribute.getKey()).append('=').append(format(value));
    }
    // The line and the chosen cause go out together through the SLF4J fluent builder at the
    // requested level.
    logger.atLevel(level).setCause(cause).log(line.toString());
  }

  /**
   * Values with spaces, quotes or '=' are quoted, inner quotes and backslashes escaped.
   */
  static String format(Object value) {
    String text = String.valueOf(value);
    // A backslash or any character below space also forces quoting, not only the characters the
    // comment above lists. An empty string fails the first test, so it becomes two quote
    // characters. A null value becomes "null" through String.valueOf and is left unquoted.
    if (!text.isEmpty() && text.chars().noneMatch(c -> c == ' ' || c == '"' || c == '=' || c == '\\' || c < ' ')) {
      return text;
    }
    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
    // not doubled again. For example, a"b becomes "a\"b", and a b becomes "a b".
    return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
  }
}
