/*
 * Converts dashboard button behaviours to and from their lower-case strings, which Jackson uses as
 * their JSON form.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DashboardButtonBehaviour
{
  normal("normal"),
  toggle("toggle"),
  export("export");

  private DashboardButtonBehaviour(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static DashboardButtonBehaviour forValue(String strValue)
  {
    DashboardButtonBehaviour[] eVals = DashboardButtonBehaviour.values();
    for(DashboardButtonBehaviour eVal : eVals)
    {
      // A null strValue throws NullPointerException here, before any constant is compared.
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + DashboardButtonBehaviour.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
