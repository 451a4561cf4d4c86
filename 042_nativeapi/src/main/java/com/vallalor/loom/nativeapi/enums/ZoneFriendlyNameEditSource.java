/*
 * Maps the three sources of a zone friendly-name edit to hyphenated strings that Jackson uses to
 * write them and to read them back.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ZoneFriendlyNameEditSource
{
  zoneContextMenu("zone-context-menu"),
  layoutTreeContextMenu("layout-tree-context-menu"),
  layoutTreeInlineEdit("layout-tree-inline-edit");

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ZoneFriendlyNameEditSource forValue(String strValue)
  {
    for (ZoneFriendlyNameEditSource val : values())
    {
      if (strValue.equals(val.getCommandArgString()))
      {
        return val;
      }
    }

    throw new RuntimeException("Unrecognized ZoneFriendlyNameEditSource value '" + strValue + "'");
  }

  /**
   * Runs once per constant when the enum class initializes, fixing the string each constant
   * reports and that forValue matches on.
   */
  private ZoneFriendlyNameEditSource(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  /**
   * Not final, but the constructor is the only code that assigns it.
   */
  private String m_commandArgString;
}
