package com.elverel.maestro.logicalQuery.instance;

/**
 * Sort directions of an order-by expression, each tied to the string used for it in serialized form.
 */
public enum OrderByDirectionEnum {
  ASC("asc"),
  DESC("desc");
  private final String m_value;

  OrderByDirectionEnum(String v) {
      m_value = v;
  }

  public String value() {
      return m_value;
  }

  /**
   * Only the lower-case names match. "ASC" or null throws IllegalArgumentException.
   */
  public static OrderByDirectionEnum fromValue(String v) {
      for (OrderByDirectionEnum c: OrderByDirectionEnum.values()) {
          if (c.m_value.equals(v)) {
              return c;
          }
      }
      throw new IllegalArgumentException(v);
  }
}
