/*
 * Converts the categories of cube metadata to and from their JSON strings through the getter and
 * forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CubeMetadataCategory
{
  /**
   * For this constant name() and getCommandArgString() both give "name", but for lastUpdated they
   * differ ("lastUpdated" versus "last-updated"), so code building JSON has to use the getter.
   */
  name("name"),
  description("description"),
  lastUpdated("last-updated"),
  invalid("invalid");

  private CubeMetadataCategory(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CubeMetadataCategory forValue(String strValue)
  {
    CubeMetadataCategory[] eVals = CubeMetadataCategory.values();
    for(CubeMetadataCategory eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CubeMetadataCategory.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
