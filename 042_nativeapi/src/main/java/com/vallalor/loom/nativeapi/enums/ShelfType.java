/*
 * Shelf kinds, each tied to a hyphenated string that Jackson writes through getCommandArgString
 * and accepts through forValue. The string, not the constant name or the trailing notes, is what
 * travels in JSON, so encodingShelf appears as "encoding-shelf".
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  ShelfType {
    noneShelf("none-shelf"),
    columnsShelf("columns-shelf"),  // columns shelf
    rowsShelf("rows-shelf"),        // rows shelf
    pagesShelf("pages-shelf"),      // pages shelf
    filterShelf("filter-shelf"),    // filters shelf
    imageShelf("image-shelf"),      // image shelf
    measuresShelf("measures-shelf"), // measures shelf
    showMeShelf("show-me-shelf"),   // show me shelf
    encodingShelf("encoding-shelf"), //  legend shelf
    clusterShelf("cluster-shelf"),  // cluster shelf
    geometryShelf("geometry-shelf"), // geometry shelf
    endShelf("end-shelf"),
    finalShelf("final-shelf")
    ;

    private String m_commandArgString;

    ShelfType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static ShelfType forValue(String strValue)
    {
        // values() yields a fresh array in declaration order, so an unrecognized string is
        // compared against all thirteen constants before the throw.
        for (ShelfType val : values())
        {
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized ShelfType value '" + strValue + "'");
    }
}
