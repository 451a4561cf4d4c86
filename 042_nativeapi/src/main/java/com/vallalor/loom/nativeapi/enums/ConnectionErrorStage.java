/*
 * Names the stage at which a connection error occurred and converts each stage to and from its
 * hyphenated string for Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ConnectionErrorStage
{
  unknown("unknown"),
  createProtocolFailed("create-protocol-failed"),
  loadMetadataFailed("load-metadata-failed");

  private ConnectionErrorStage(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionErrorStage forValue(String strValue)
  {
    // values() hands back a new copy of the constant array on each call, so every lookup allocates
    // and compares linearly, here against three strings.
    ConnectionErrorStage[] eVals = ConnectionErrorStage.values();
    for(ConnectionErrorStage eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionErrorStage.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
