package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson writes this as the fileFormat block of the metadata JSON. Both fields start with
 * defaults, so an instance with no setter calls already describes comma-delimited UTF-8 text.
 */
public class CrmAnalyticsMetadataJsonFileFormat {

  /**
   * Specifies the character encoding format of this CSV data part.
   */
  @JsonProperty
  private String charsetName = DEFAULT_CHARSETNAME;

  /**
   * Specifies how fields are delimited in this CSV data part
   */
  @JsonProperty
  private String fieldsDelimitedBy = DEFAULT_FIELDSDELIMITEDBY;

  /**
   * The instance initializers above may refer to these constants because static finals are set
   * before any instance is built.
   */
  private static final String DEFAULT_CHARSETNAME = "UTF-8";
  private static final String DEFAULT_FIELDSDELIMITEDBY = ",";

  /**
   * Gets the character encoding format.
   *
   * @return The character encoding format (default "UTF-8")
   */
  public String getCharsetName()
  {
    return charsetName;
  }

  /**
   * Sets the character encoding format.
   *
   * @param charsetName The character encoding format - cannot be null
   */
  public void setCharsetName(String charsetName)
  {
    // Only null is refused, with no message. An empty string is stored as given.
    if (charsetName == null)
    {
      throw new IllegalArgumentException();
    }
    this.charsetName = charsetName;
  }

  /**
   * Gets what the individual data fields are delimited by
   *
   * @return What individual data fields are delimited by (default ",")
   */
  public String getFieldsDelimitedBy()
  {
    return fieldsDelimitedBy;
  }

  /**
   * Sets what the individual data fields are delimited by
   *
   * @param fieldsDelimitedBy What CSV datafields are delimited by - cannot be null
   */
  public void setFieldsDelimitedBy(String fieldsDelimitedBy)
  {
    if (fieldsDelimitedBy == null)
    {
      throw new IllegalArgumentException();
    }
    this.fieldsDelimitedBy = fieldsDelimitedBy;
  }
}
