/*
 * Associates each connector type with its hyphenated string and lets Jackson convert in both
 * directions through getCommandArgString and forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Type of connector
 */
public enum ConnectorType
{
  // Connector types
  invalid("invalid"),
  webDataConnector("web-data-connector"),
  cloudFileConnector("cloud-file-connector"),
  legacyConnector("legacy-connector"),
  odbcOauthConnector("odbc-oauth-connector");

  private ConnectorType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectorType forValue(String strValue)
  {
    ConnectorType[] eVals = ConnectorType.values();
    for(ConnectorType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    // The message names the type and the rejected input, for example forValue("odbc") fails with
    // "Unrecognized ConnectorType value 'odbc'".
    throw new RuntimeException("Unrecognized " + ConnectorType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
