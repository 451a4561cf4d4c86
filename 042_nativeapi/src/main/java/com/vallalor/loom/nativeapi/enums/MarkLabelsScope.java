package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Indicates at which level is a [[publicMarkLabels]] rule applied to marks.
 */
public enum MarkLabelsScope {
    /**
     * Strings use the "mls-" prefix. mlsMultimark is "mls-multimark", all lowercase with no hyphen
     * between multi and mark.
     */
    mlsTable("mls-table"), ///< Apply the [[publicMarkLabeling]] rule to all marks matching the view.
    mlsPane("mls-pane"), ///< Apply the [[publicMarkLabeling]] rule to all marks within individual panes.
    mlsCell("mls-cell"), ///< Apply the [[publicMarkLabeling]] rule independently for each cell of the view.
    mlsMultimark("mls-multimark"), ///< Respect mark layers with multiple marks when marks match a label rule criteria but some of them are coming from a single data item.
    mlsMultipleValues("mls-multiple-values"), ///< [Internal]
    mlsDefault("mls-default"); ///< [Internal]

    private String m_commandArgString;
    private MarkLabelsScope(String commandArgString) {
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
    public static MarkLabelsScope forValue(String strValue) {
        // The comparison is exact and case-sensitive, so "mls-multi-mark" or "mls-Multimark"
        // throws below.
        for (MarkLabelsScope val : MarkLabelsScope.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // A null input throws NullPointerException from equals before this line is reached.
        throw new RuntimeException("Unrecognized MarkLabelsScope value '" + strValue + "'");
    }
}
