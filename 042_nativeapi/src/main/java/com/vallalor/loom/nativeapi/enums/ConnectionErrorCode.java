/*
 * Maps connection error codes to hyphenated strings and back, so Jackson reads and writes codes by
 * those strings.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ConnectionErrorCode
{
  general("general"),
  /**
   * The camel-case constant name becomes a hyphenated lower-case string, for example badPassword
   * becomes "bad-password"; forValue accepts only the hyphenated form.
   */
  badPassword("bad-password"),
  noDriver("no-driver");

  private ConnectionErrorCode(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionErrorCode forValue(String strValue)
  {
    ConnectionErrorCode[] eVals = ConnectionErrorCode.values();
    for(ConnectionErrorCode eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionErrorCode.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
