/*
 * Lists how a connection specification field is presented and converts each kind to and from its
 * hyphenated string for JSON.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ConnectionSpecificationType
{
  comboBox("combo-box"),
  lineEdit("line-edit"),
  lineEditBrowse("line-edit-browse"),
  /**
   * invalid is an ordinary constant: forValue("invalid") returns it, while any string that matches
   * no constant throws instead of falling back to invalid.
   */
  invalid("invalid");

  private ConnectionSpecificationType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ConnectionSpecificationType forValue(String strValue)
  {
    ConnectionSpecificationType[] eVals = ConnectionSpecificationType.values();
    for(ConnectionSpecificationType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ConnectionSpecificationType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
