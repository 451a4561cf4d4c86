/*
 * Enumerates twenty-two primitive kinds, each serialized by Jackson as its stored string and
 * resolved from that string by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PrimitiveType {
    automatic("automatic"),
    text("text"),
    image("image"),
    shape("shape"),
    rectangle("rectangle"),
    bar("bar"),
    gantt("gantt"),
    square("square"),
    circle("circle"),
    heatmap("heatmap"),
    polyline("polyline"),
    line("line"),
    polygon("polygon"),
    area("area"),
    pie("pie"),
    multipolygon("multipolygon"),
    multiple("multiple"),
    sankey("sankey"),
    sunburst("sunburst"),
    /**
     * Written as "viz-extension", so forValue does not accept the camel-case name as input.
     */
    vizExtension("viz-extension"),
    /**
     * count and invalid are ordinary members: values() returns them, and forValue maps "count" and
     * "invalid" to them like any other string.
     */
    count("count"),
    invalid("invalid"),
    ;

    private String m_commandArgString;

    PrimitiveType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PrimitiveType forValue(String strValue){
        for(PrimitiveType val: PrimitiveType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized PrimitiveType value '" + strValue + "'");
    }
}
