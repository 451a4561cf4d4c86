/*
 * Tags each connection type category with a string used by Jackson in both directions, via
 * getCommandArgString and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Category of the connection type. 
 */
public enum ConnectionTypeCategory
{
  /**
   * These strings happen to equal the constant names (cloudfile and "cloudfile"), but Jackson
   * still goes through the getter and forValue, so renaming a constant alone leaves the JSON form
   * unchanged.
   */
  database("database"),
  cloudfile("cloudfile"),
  legacyoauth("legacyoauth"),
  more("more"),
  searchfordataset("searchfordataset"),
  other("other"),
  invalid("invalid");

  private ConnectionTypeCategory(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionTypeCategory forValue(String strValue)
  {
    ConnectionTypeCategory[] eVals = ConnectionTypeCategory.values();
    for(ConnectionTypeCategory eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionTypeCategory.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
