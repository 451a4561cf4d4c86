/*
 * Gives each pane label composition constant the JSON string Jackson emits via getCommandArgString
 * and accepts via forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PaneLabelComposition {
    paneLabelCompositionNone("pane-label-composition-none"),
    paneLabelCompositionMixed("pane-label-composition-mixed"),
    paneLabelCompositionAll("pane-label-composition-all"),
    ;

    private String m_commandArgString;

    PaneLabelComposition(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static PaneLabelComposition forValue(String strValue){
        // Only the full prefixed form matches: "pane-label-composition-all" returns
        // paneLabelCompositionAll, whereas "all" reaches the throw and produces "Unrecognized
        // PaneLabelComposition value 'all'".
        for(PaneLabelComposition val: PaneLabelComposition.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized PaneLabelComposition value '" + strValue + "'");
    }
}
