/*
 * Names the axis a customization applies to and converts each axis to and from its string for
 * Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomizationAxis
{
  /**
   * none is a regular value returned only for "none"; forValue("X") throws, since only lower-case
   * "x" matches the x constant.
   */
  none("none"),
  x("x"),
  y("y"),
  layer("layer");

  private CustomizationAxis(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CustomizationAxis forValue(String strValue)
  {
    CustomizationAxis[] eVals = CustomizationAxis.values();
    for(CustomizationAxis eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CustomizationAxis.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
