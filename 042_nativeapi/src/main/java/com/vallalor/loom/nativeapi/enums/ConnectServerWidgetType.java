/*
 * Pairs each server connection widget type with its lower-case string and converts between the two
 * for Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Type of server to connect to e.g Access, ODBC etc.
 */
public enum ConnectServerWidgetType
{
  invalid("invalid"),
  access("access"),
  odbc("odbc"),
  jdbc("jdbc"),
  cube("cube"),
  /**
   * This list ends its last constant with the semicolon, so a new constant added after relational
   * needs the semicolon moved and a comma put in its place.
   */
  relational("relational");

  private ConnectServerWidgetType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    // The returned string, not name(), is what appears in JSON.
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectServerWidgetType forValue(String strValue)
  {
    ConnectServerWidgetType[] eVals = ConnectServerWidgetType.values();
    for(ConnectServerWidgetType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectServerWidgetType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
