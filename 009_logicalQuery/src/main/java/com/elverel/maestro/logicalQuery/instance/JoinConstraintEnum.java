package com.elverel.maestro.logicalQuery.instance;

/**
 * <p>Java class for joinConstraintEnum.
 * Specifies the connections between the left and right sides
 * of a join condition.
 */
public enum JoinConstraintEnum {
  FK_PK("fk-pk"),  // foreign-primary key
  PK_FK("pk-fk"),  // primary-foreign key
  NONE("none");  // no join constraint
  private final String m_value;

  JoinConstraintEnum(String v) {
      m_value = v;
  }

  public String value() {
      return m_value;
  }

  /**
   * Matches on the hyphenated form, so "fk-pk" resolves but the constant name "FK_PK" throws
   * IllegalArgumentException. Null throws too.
   */
  public static JoinConstraintEnum fromValue(String v) {
      if (v != null) {
          for (JoinConstraintEnum c: JoinConstraintEnum.values()) {
              if (c.m_value.equals(v)) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(v);
  }
}
