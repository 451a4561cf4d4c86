/*
 * Maps each color palette type to a fixed hyphenated string, which Jackson writes in place of the
 * constant through the getter and reads back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Color palette type.
 */
public enum ColorPaletteType
{
  colorPaletteRegular("color-palette-regular"),

  // Ordered
  paletteOrderedDiverging("palette-ordered-diverging"),
  paletteOrderedLinear("palette-ordered-linear"),
  
  /**
   * The bare semicolon ends the constant list; the comma after the last constant is legal Java, so
   * constants can be appended without touching this line.
   */
  ;

  private ColorPaletteType(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ColorPaletteType forValue(String strValue)
  {
    ColorPaletteType[] eVals = ColorPaletteType.values();
    for(ColorPaletteType eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ColorPaletteType.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
