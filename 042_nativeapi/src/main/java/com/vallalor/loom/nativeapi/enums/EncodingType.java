/*
 * Gives seventeen encoding kinds a hyphenated JSON form. Writing uses getCommandArgString, and
 * reading goes through the exact match in forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EncodingType {
    textEncoding("text-encoding"),
    colorEncoding("color-encoding"),
    sizeEncoding("size-encoding"),
    shapeEncoding("shape-encoding"),
    imageEncoding("image-encoding"),
    sortEncoding("sort-encoding"),
    wedgeSizeEncoding("wedge-size-encoding"),
    geometryEncoding("geometry-encoding"),
    levelOfDetailEncoding("level-of-detail-encoding"),
    highlightEncoding("highlight-encoding"),
    tooltipEncoding("tooltip-encoding"),
    /**
     * runningorder is kept as one word in both the name and the string, so
     * "running-order-encoding" does not match this entry.
     */
    runningorderEncoding("runningorder-encoding"),
    levelEncoding("level-encoding"),
    edgeEncoding("edge-encoding"),
    customEncoding("custom-encoding"),
    /**
     * numEncodings and invalidEncoding are ordinary constants here, returned by forValue for
     * "num-encodings" and "invalid-encoding". Moving any entry changes the ordinal() of every
     * later constant.
     */
    numEncodings("num-encodings"),
    invalidEncoding("invalid-encoding");

    private String m_commandArgString;

    private EncodingType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static EncodingType forValue(String strValue) {
        for (EncodingType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized EncodingType value '" + strValue + "'");
    }
}
