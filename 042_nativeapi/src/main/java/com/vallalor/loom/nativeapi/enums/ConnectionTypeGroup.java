/*
 * Groups connection types under strings that Jackson writes and reads back through the getter and
 * forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ConnectionTypeGroup
{
  file("file"),
  server("server"),
  /**
   * Each string here is distinct, so at most one constant can match in forValue; for example
   * "mru-server" returns mruServer and no other constant.
   */
  mruServer("mru-server"),
  tableauServer("tableau-server"),
  adsSalesforce("ads-salesforce"),
  invalid("invalid"),
  connectionsFlyout("connections-flyout"),
  disabledConnectors("disabled-connectors");

  private ConnectionTypeGroup(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionTypeGroup forValue(String strValue)
  {
    ConnectionTypeGroup[] eVals = ConnectionTypeGroup.values();
    for(ConnectionTypeGroup eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionTypeGroup.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
