/*
 * Binds each column group to the hyphenated string Jackson uses for it, serializing through
 * getCommandArgString and deserializing through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ColumnGroups
{
  colsInOutput("cols-in-output"),
  colsInFilterShelf("cols-in-filter-shelf"),
  colsRefByFilters("cols-ref-by-filters"),
  colsRefByOmeasures("cols-ref-by-omeasures"),
  colsRefByJoinLod("cols-ref-by-join-lod"),
  colsHidden("cols-hidden"),
  colsRefBySorts("cols-ref-by-sorts"),
  colsRefByFiltersOrSorts("cols-ref-by-filters-or-sorts"),
  colsOnShelves("cols-on-shelves"),
  colsAll("cols-all"),
  ;

  private ColumnGroups(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static ColumnGroups forValue(String strValue)
  {
    ColumnGroups[] eVals = ColumnGroups.values();
    for(ColumnGroups eVal : eVals)
    {
      // A null argument throws NullPointerException here rather than the descriptive exception
      // below, because equals is invoked on strValue and not on the constant's string.
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + ColumnGroups.class.getSimpleName() + " value '" + strValue + "'");
  }

  /**
   * Assigned only by the constructor, so each constant keeps the string it was declared with.
   */
  private String      m_commandArgString;
}
