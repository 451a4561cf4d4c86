/*
 * Ties each aggregation-type constant to the lowercase string Jackson writes for it, and turns
 * that string back into the constant through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum VTAggType
{
  sum("sum"),
  avg("avg"),
  min("min"),
  max("max"),
  server("server"),
  none("none"),
  /**
   * The constant is named defaults because default is a Java keyword, but it still reads and
   * writes as "default".
   */
  defaults("default");

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static VTAggType forValue(String strValue)
  {
    for (VTAggType val : values())
    {
      if (strValue.equals(val.getCommandArgString()))
      {
        return val;
      }
    }

    throw new RuntimeException("Unrecognized VTAggType value '" + strValue + "'");
  }

  private VTAggType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  private String m_commandArgString;
}
