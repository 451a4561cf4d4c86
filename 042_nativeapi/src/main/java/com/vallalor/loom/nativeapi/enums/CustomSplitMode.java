/*
 * Gives each custom split mode a string and converts between the two for Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomSplitMode
{
  /**
   * Each string equals its constant name, so "first" returns first; "First" throws because
   * matching is case-sensitive.
   */
  all("all"),
  first("first"),
  last("last");

  private CustomSplitMode(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CustomSplitMode forValue(String strValue)
  {
    CustomSplitMode[] eVals = CustomSplitMode.values();
    for(CustomSplitMode eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CustomSplitMode.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
