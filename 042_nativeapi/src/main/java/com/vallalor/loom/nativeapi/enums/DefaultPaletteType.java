/*
 * Converts twelve default palette kinds to and from the strings that JSON uses.
 * getCommandArgString gives the written form and forValue acts as the parser.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DefaultPaletteType {
    /**
     * Each string is the camel-case name split at word boundaries and lower-cased, with the same
     * prefix throughout. For example, paletteDefaultQuantDivLight becomes
     * "palette-default-quant-div-light".
     */
    paletteDefaultSmallNominal("palette-default-small-nominal"),
    paletteDefaultLargeNominal("palette-default-large-nominal"),
    paletteDefaultOrdinal("palette-default-ordinal"),
    paletteDefaultQuantPos("palette-default-quant-pos"),
    paletteDefaultQuantNeg("palette-default-quant-neg"),
    paletteDefaultQuantDiv("palette-default-quant-div"),
    paletteDefaultQuantPosLight("palette-default-quant-pos-light"),
    paletteDefaultQuantNegLight("palette-default-quant-neg-light"),
    paletteDefaultQuantDivLight("palette-default-quant-div-light"),
    paletteDefaultQuantPosArea("palette-default-quant-pos-area"),
    paletteDefaultQuantNegArea("palette-default-quant-neg-area"),
    paletteDefaultQuantDivArea("palette-default-quant-div-area");

    private String m_commandArgString;

    private DefaultPaletteType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static DefaultPaletteType forValue(String strValue) {
        // A string with a valid shape that is absent from the list, such as
        // "palette-default-ordinal-light", still reaches the throw, because only the twelve
        // declared strings match.
        for (DefaultPaletteType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized DefaultPaletteType value '" + strValue + "'");
    }
}
