package com.vallalor.structuredlogging;

import java.util.Objects;

/**
 * The name of a structured log event, such as "rest-api-handler-begin". It is written as the
 * "event" of each structured log line.
 */
public final class EventType {
  private final String name;

  private EventType(String name) {
    this.name = Objects.requireNonNull(name, "name");
  }

  public static EventType fromString(String name) {
    return new EventType(name);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof EventType && name.equals(((EventType) obj).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
