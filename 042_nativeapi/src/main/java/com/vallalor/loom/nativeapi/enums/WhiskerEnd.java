/*
 * Maps the three whisker-end constants to lowercase strings used as their JSON form, in both
 * directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum WhiskerEnd
{
  none("none"),
  small("small"),
  large("large");

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static WhiskerEnd forValue(String strValue)
  {
    for (WhiskerEnd val : values())
    {
      if (strValue.equals(val.getCommandArgString()))
      {
        return val;
      }
    }

    throw new RuntimeException("Unrecognized WhiskerEnd value '" + strValue + "'");
  }

  private WhiskerEnd(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  private String m_commandArgString;
}
