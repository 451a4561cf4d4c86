package com.vallalor.loom.crma.models;

/**
 * Dimension types. Supported values are:
 * "Text"
 * "Date"
 * "Numeric"
 */
public enum FieldType {

  TEXT("Text"),
  DATE("Date"),
  NUMERIC("Numeric");

  private String fieldType;

  FieldType(String type) {
    this.fieldType = type;
  }

  /**
   * Returns the capitalised value, such as "Numeric" for NUMERIC, not the constant name.
   */
  @Override
  public String toString() {
    return fieldType;
  }
}
