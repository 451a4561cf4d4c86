/*
 * Converts each connection widget type to and from its hyphenated string, so JSON carries the
 * string instead of the constant name.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Connection Widget Type
 * Specific widget to be used for a connection instead of generic fields. 
 */
public enum ConnectionWidgetType
{
  joinArea("join-area"),
  cubeSelection("cube-selection"),
  googleAnalytics("google-analytics"),
  tableauServer("tableau-server"),
  /**
   * noWidget and invalid are separate values matched only by "no-widget" and "invalid"; forValue
   * does not map unknown input to either of them and throws instead.
   */
  noWidget("no-widget"),
  invalid("invalid");

  private ConnectionWidgetType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionWidgetType forValue(String strValue)
  {
    ConnectionWidgetType[] eVals = ConnectionWidgetType.values();
    for(ConnectionWidgetType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionWidgetType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
