/*
 * Converts each data scaling option to and from its string so Jackson can read and write it.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DataScaling 
{
  none("none"),
  standardized("standardized"),
  normalized("normalized");

  private DataScaling(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator()
  public static DataScaling forValue(String strValue)
  {
    DataScaling[] eVals = DataScaling.values();
    for(DataScaling eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + DataScaling.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
