/*
 * Gives each column class a hyphenated command-argument string; Jackson uses the getter to write a
 * constant as that string and forValue to turn a string back into a constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ColumnClass
{
  colMetadata("col-metadata"),
  colDatabase("col-database"),
  colNumericbin("col-numericbin"),
  colCategoricalbin("col-categoricalbin"),
  colInstance("col-instance"),
  colMdxcalc("col-mdxcalc"),
  colUsercalc("col-usercalc"),
  colDangling("col-dangling"),
  colLocaldata("col-localdata"),
  colVisualdata("col-visualdata"),
  colGroup("col-group"),
  ;

  private ColumnClass(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ColumnClass forValue(String strValue)
  {
    ColumnClass[] eVals = ColumnClass.values();
    for(ColumnClass eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    // Matching is whole-string and case-sensitive: "col-database" yields colDatabase, but
    // "Col-Database" or the constant name "colDatabase" reaches this throw with a message naming
    // the type and the rejected value.
    throw new RuntimeException("Unrecognized " + ColumnClass.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
