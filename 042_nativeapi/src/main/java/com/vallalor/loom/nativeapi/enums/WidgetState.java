/*
 * Binds each widget-state constant to a hyphenated string that serves as its JSON form when
 * writing and reading.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum WidgetState
{
  widgetStateHidden("widget-state-hidden"),
  widgetStateDisabled("widget-state-disabled"),
  widgetStateEnabled("widget-state-enabled");

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static WidgetState forValue(String strValue)
  {
    for (WidgetState val : values())
    {
      if (strValue.equals(val.getCommandArgString()))
      {
        return val;
      }
    }

    throw new RuntimeException("Unrecognized WidgetState value '" + strValue + "'");
  }

  private WidgetState(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  private String m_commandArgString;
}
