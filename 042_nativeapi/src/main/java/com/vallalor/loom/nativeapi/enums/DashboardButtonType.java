/*
 * Maps the two dashboard button kinds to strings used by Jackson for serialization and
 * deserialization.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DashboardButtonType
{
  /**
   * The strings "image" and "text" are also used by CustomEncodingIcon; the target type of a field
   * decides which enum's forValue is run on them.
   */
  image("image"),
  text("text");

  private DashboardButtonType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static DashboardButtonType forValue(String strValue)
  {
    DashboardButtonType[] eVals = DashboardButtonType.values();
    for(DashboardButtonType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + DashboardButtonType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
