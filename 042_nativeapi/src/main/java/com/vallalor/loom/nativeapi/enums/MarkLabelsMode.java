package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Indicates when labels should be shown on individual marks.
 */
public enum MarkLabelsMode {
    /**
     * Strings use the "mlm-" prefix, so mlmLineEnds is "mlm-line-ends". These modes pair with
     * MarkLabelsScope values, yet this lookup accepts only its own strings.
     */
    mlmAll("mlm-all"), ///< Label all marks in the 'scope' as indicated by [[mlsTable]] or [[mlsPane]]
    mlmSelection("mlm-selection"), ///< Label only those marks that are currently selected in the 'scope' as indicated by [[mlsTable]] or [[mlsPane]]
    mlmHighlight("mlm-highlight"), ///< [Internal]
    mlmLineEnds("mlm-line-ends"), ///< @see [[mlsCell]]
    mlmRange("mlm-range"), ///< [Internal]
    mlmMostRecent("mlm-most-recent"), ///< [Internal]
    mlmMultipleValues("mlm-multiple-values"), ///< [Internal]
    mlmDefault("mlm-default"); ///< [Internal]

    private String m_commandArgString;
    private MarkLabelsMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    /**
     * Retrieves the command arg string for the enum
     */
    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    /**
     * Retrieves the enum value based off the command arg string
     * @param strValue String value to convert to enum value
     */
    @JsonCreator
    public static MarkLabelsMode forValue(String strValue) {
        for (MarkLabelsMode val : MarkLabelsMode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Unrecognized mode text ends here, including an "mls-" scope string passed by mistake.
        throw new RuntimeException("Unrecognized MarkLabelsMode value '" + strValue + "'");
    }
}
