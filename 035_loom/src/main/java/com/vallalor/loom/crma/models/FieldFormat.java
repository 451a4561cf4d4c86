package com.vallalor.loom.crma.models;

/**
 * The format of a date data field can be one of:
 * "yyyy-MM-dd", e.g., 1970-01-01
 * "yyyy-MM-dd HH:mm:ss.SSS", e.g., 1970-01-01 00:00:00.000
 */
public enum FieldFormat {

  /**
   * toString returns the pattern itself for use as a date field format. MM is month and mm is
   * minutes.
   */
  DateFormat("yyyy-MM-dd"),
  DateTimeFormat("yyyy-MM-dd HH:mm:ss.SSS");

  private String fieldFormat;

  FieldFormat(String format) {
    this.fieldFormat = format;
  }

  @Override
  public String toString() {
    return fieldFormat;
  }
}
