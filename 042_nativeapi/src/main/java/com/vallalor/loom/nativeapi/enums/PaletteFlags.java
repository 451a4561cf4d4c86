/*
 * Lists palette flag values, each carried in JSON as its hyphenated string through
 * getCommandArgString on output and forValue on input.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PaletteFlags {
    paletteFlagNone("palette-flag-none"),
    paletteFlagCustom("palette-flag-custom"),
    paletteFlagNotQuantitative("palette-flag-not-quantitative"),
    paletteFlagNotCategorical("palette-flag-not-categorical"),
    paletteFlagNotReferenceBand("palette-flag-not-reference-band"),
    paletteFlagNotBoxplot("palette-flag-not-boxplot"),
    paletteFlagNotFilledMapLight("palette-flag-not-filled-map-light"),
    paletteFlagNotFilledMapDark("palette-flag-not-filled-map-dark"),
    paletteFlagLegacy("palette-flag-legacy"),
    paletteFlagHeatmapDensity("palette-flag-heatmap-density"),
    ;

    /**
     * Only the constructor assigns this private field, so each constant always serializes to the
     * same text.
     */
    private String m_commandArgString;

    PaletteFlags(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PaletteFlags forValue(String strValue){
        // Each call resolves one whole string to one constant; text naming several flags at once
        // matches none and ends in the exception.
        for(PaletteFlags val: PaletteFlags.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized PaletteFlags value '" + strValue + "'");
    }
}
