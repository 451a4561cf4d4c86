/*
 * Ties each value-domain constant to a hyphenated string that Jackson writes through the getter
 * and reads back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ValueDomainType
{
  domainInvalid("domain-invalid"),
  domainFreeEntry("domain-free-entry"),
  domainList("domain-list"),
  domainMin("domain-min"),
  domainMax("domain-max");

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ValueDomainType forValue(String strValue)
  {
    for (ValueDomainType val : values())
    {
      if (strValue.equals(val.getCommandArgString()))
      {
        return val;
      }
    }

    throw new RuntimeException("Unrecognized ValueDomainType value '" + strValue + "'");
  }

  private ValueDomainType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  private String m_commandArgString;
}
