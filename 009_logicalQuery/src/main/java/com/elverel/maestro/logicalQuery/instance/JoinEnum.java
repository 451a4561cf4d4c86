/*
 * Lists the four join types with their XML strings; value() gives the string, and fromValue()
 * finds the constant by exact, case-sensitive match, throwing IllegalArgumentException on null or
 * unknown input.
 */
package com.elverel.maestro.logicalQuery.instance;

/**
 * <p>Java class for joinEnum.
 * Join types.
 */
public enum JoinEnum {
  INNER("inner"),
  LEFT("left"),
  RIGHT("right"),
  FULL("full");
  private final String m_value;

  JoinEnum(String v) {
      m_value = v;
  }

  public String value() {
      return m_value;
  }

  public static JoinEnum fromValue(String v) {
      if (v != null) {
          for (JoinEnum c: JoinEnum.values()) {
              if (c.m_value.equals(v)) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(v);
  }
}
