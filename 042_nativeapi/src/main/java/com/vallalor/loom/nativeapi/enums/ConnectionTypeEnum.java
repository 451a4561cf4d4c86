/*
 * Translates connection data-source kinds to and from their hyphenated strings for Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ConnectionTypeEnum
{
  /**
   * Each capital letter starts its own lower-case part, so invalidDS becomes "invalid-d-s"; a
   * string such as "invalid-ds" matches nothing and makes forValue throw.
   */
  invalidDS("invalid-d-s"),
  fileDS("file-d-s"),
  serverDS("server-d-s"),
  internetDS("internet-d-s"),
  tableauServerDS("tableau-server-d-s");

  private ConnectionTypeEnum(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionTypeEnum forValue(String strValue)
  {
    ConnectionTypeEnum[] eVals = ConnectionTypeEnum.values();
    for(ConnectionTypeEnum eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionTypeEnum.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
