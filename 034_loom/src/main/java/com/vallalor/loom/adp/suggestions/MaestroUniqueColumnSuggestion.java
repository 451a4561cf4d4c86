/*
 * Unique-column suggestion with a fixed name and type, carrying nothing beyond the confidence.
 */
package com.vallalor.loom.adp.suggestions;

public class MaestroUniqueColumnSuggestion extends AdpSuggestion {
    private static final String NAME = "UniqueColumnSuggestion";
    private static final String TYPE = "UniqueColumnSuggestion";

    public MaestroUniqueColumnSuggestion(Double confidence) {
        super(NAME, TYPE, confidence);
    }
}
