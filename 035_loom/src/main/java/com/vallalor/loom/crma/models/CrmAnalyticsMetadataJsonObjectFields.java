package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL leaves out any field that is null, so optional attributes such as format, precision,
 * scale and decimalSeparator can be passed as null instead of being written as JSON nulls.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CrmAnalyticsMetadataJsonObjectFields {
  /**
   * Name of a CSV column, without spaces. Case sensitive.
   */
  @JsonProperty
  private String name;

  /**
   * Unique URL-compliant identifier for the CSV column.
   */
  @JsonProperty
  private String fullyQualifiedName;

  /**
   * Label of a CSV field, without spaces. Case sensitive.
   */
  @JsonProperty
  private String label;

  /**
   * Data type of a CSV column. One of "Text", "Numeric", and "Date"
   */
  @JsonProperty
  private String type;

  /**
   * The default value for a field. Specify a default value if a column has no values.
   */
  @JsonProperty
  private String defaultValue;

  /**
   * Format of a date value when one or more custom formats are used.
   */
  @JsonProperty
  private String format;

  /**
   * The maximum number of digits in a numeric value, or the length of a text value.
   */
  @JsonProperty
  private Integer precision;

  /**
   * The number of digits to the right of the decimal point in a numeric value.
   */
  @JsonProperty
  private Integer scale;

  /**
   * The symbol to use to separate the whole part of the value from the fractional part of a numeric values.
   */
  @JsonProperty
  private String decimalSeparator;

  /**
   * No argument is checked. The values used for type and format are expected to be the toString()
   * values of FieldType and FieldFormat.
   */
  public CrmAnalyticsMetadataJsonObjectFields(String name,
      String fullyQualifiedName,
      String label,
      String type,
      String defaultValue,
      String format,
      Integer precision,
      Integer scale,
      String decimalSeparator)
  {
    this.name = name;
    this.fullyQualifiedName = fullyQualifiedName;
    this.label = label;
    this.type = type;
    this.defaultValue = defaultValue;
    this.format = format;
    // precision and scale are Integer so that null can mean "omit". For example, precision 5 with
    // scale 2 allows values up to 999.99.
    this.precision = precision;
    this.scale = scale;
    this.decimalSeparator = decimalSeparator;
  }

  public String getName()
  {
    return this.name;
  }

  public String getFullyQualifiedName()
  {
    return this.fullyQualifiedName;
  }

  public String getLabel()
  {
    return this.label;
  }

  public String getType()
  {
    return this.type;
  }

  public String getDefaultValue()
  {
    return this.defaultValue;
  }

  public String getFormat()
  {
    return this.format;
  }

  public Integer getPrecision()
  {
    return this.precision;
  }

  public Integer getScale()
  {
    return this.scale;
  }

  public String getDecimalSeparator()
  {
    return this.decimalSeparator;
  }
}
