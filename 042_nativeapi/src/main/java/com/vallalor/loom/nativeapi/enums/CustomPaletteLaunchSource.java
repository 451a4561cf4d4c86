/*
 * Identifies where custom palette editing was launched from and converts each source to and from
 * its hyphenated string for JSON.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomPaletteLaunchSource
{
  workbookPane("workbook-pane"),
  editColorsDialog("edit-colors-dialog"),
  /**
   * equals compares whole strings, so "workbook-pane-categorical" returns this constant and never
   * workbookPane, even though one string begins with the other.
   */
  workbookPaneCategorical("workbook-pane-categorical"),
  workbookPaneDiverging("workbook-pane-diverging"),
  workbookPaneSequential("workbook-pane-sequential"),
  editColorsDialogCategorical("edit-colors-dialog-categorical"),
  editColorsDialogQuantitative("edit-colors-dialog-quantitative"),
  /**
   * This is a normal constant matched only by "unknown-launch-source"; an unrecognized string
   * throws in forValue rather than returning this value.
   */
  unknownLaunchSource("unknown-launch-source");

  private CustomPaletteLaunchSource(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CustomPaletteLaunchSource forValue(String strValue)
  {
    CustomPaletteLaunchSource[] eVals = CustomPaletteLaunchSource.values();
    for(CustomPaletteLaunchSource eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CustomPaletteLaunchSource.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
