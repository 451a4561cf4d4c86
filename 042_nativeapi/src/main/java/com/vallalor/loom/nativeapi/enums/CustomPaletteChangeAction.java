/*
 * Converts custom palette change actions to and from their hyphenated strings for Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomPaletteChangeAction
{
  /**
   * Strings pair one-to-one with constants; forValue("custom-palette-created") returns
   * customPaletteCreated, and any other spelling or letter case throws.
   */
  customPaletteUpdated("custom-palette-updated"),
  customPaletteCreated("custom-palette-created"),
  customPaletteDeleted("custom-palette-deleted");

  private CustomPaletteChangeAction(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CustomPaletteChangeAction forValue(String strValue)
  {
    CustomPaletteChangeAction[] eVals = CustomPaletteChangeAction.values();
    for(CustomPaletteChangeAction eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CustomPaletteChangeAction.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
