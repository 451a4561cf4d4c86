package com.elverel.maestro.logicalQuery.instance;

/**
 * <p>Java class for expDomainInstanceEnum.
 * Element of type expDomain applies to these exressions.
 * Expressions of type total apply to all role elements equally
 * ones of type partial apply to individual role elements.
 * The expressions other than lookup the domain should be total.
 */
public enum ExpDomainInstanceEnum {
  PARTIAL("partial"),
  TOTAL("total");
  private final String m_value;

  ExpDomainInstanceEnum(String v) {
      m_value = v;
  }

  public String value() {
      return m_value;
  }

  /**
   * Matching is exact and case-sensitive against the serialized text. Null or any unknown string
   * throws IllegalArgumentException rather than returning null.
   */
  public static ExpDomainInstanceEnum fromValue(String v) {
      if (v != null) {
          for (ExpDomainInstanceEnum c: ExpDomainInstanceEnum.values()) {
              if (c.m_value.equals(v)) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(v);
  }
}
