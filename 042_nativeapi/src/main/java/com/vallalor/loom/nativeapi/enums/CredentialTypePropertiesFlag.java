/*
 * Maps credential type property values to hyphenated strings, which Jackson uses as their JSON
 * form in both directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CredentialTypePropertiesFlag
{
  /**
   * Each constant stands alone: nothing here combines values, and forValue accepts a single string
   * such as "provider-class", not a combination of several.
   */
  none("none"),
  genericAuthClass("generic-auth-class"),
  providerClass("provider-class"),
  dataConnectionClass("data-connection-class"),
  customDomainClass("custom-domain-class"),
  ;

  private CredentialTypePropertiesFlag(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CredentialTypePropertiesFlag forValue(String strValue)
  {
    CredentialTypePropertiesFlag[] eVals = CredentialTypePropertiesFlag.values();
    for(CredentialTypePropertiesFlag eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CredentialTypePropertiesFlag.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
