/*
 * Holds one Suggestions object whose field, node and flow maps link ids to suggestion lists and
 * appear as three JSON properties. The JSON creator folds the node and flow parts into the field
 * part; updateResult and copy go through mergeOtherSuggestions, and the package-private add
 * methods let MaestroAdpSuggestionResult fill it.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.adp.AdpAnalysisResult;

import java.util.List;
import java.util.Map;

/** This class holds suggestion analysis results.
 *  Each field and node(e.g. table) can be a key in the field or node map.
 *  The flow map contains flow level suggestions
 */
public class AdpSuggestionAnalysisResult implements AdpAnalysisResult<Suggestions> {

    private Suggestions suggestions;

    @JsonCreator
    public AdpSuggestionAnalysisResult(@JsonProperty("field") Suggestions field, @JsonProperty("node") Suggestions node,
            @JsonProperty("flow") Suggestions flow) {
        // field must not be null, as the merges run on it; the merged object then serves all three
        // getters.
        field.mergeOtherSuggestions(node);
        field.mergeOtherSuggestions(flow);
        this.suggestions = field;
    }

    public AdpSuggestionAnalysisResult(Suggestions suggestions) {
        // A null argument becomes an empty Suggestions, so updateResult and the add methods have
        // an object to call.
        if (suggestions == null) suggestions = new Suggestions();
        this.suggestions = suggestions;
    }

    public Map<String, List<AdpSuggestion>> getField() {return suggestions.fieldSuggestions;};

    public Map<String, List<AdpSuggestion>> getNode() {return suggestions.nodeSuggestions;};

    public Map<String, List<AdpSuggestion>> getFlow() {
        return suggestions.flowSuggestions;
    };

     @Override
    @JsonIgnore
    public Suggestions getResult() {
        return suggestions;
    }

    @Override
    public void updateResult(Suggestions newSuggestions) {
        suggestions.mergeOtherSuggestions(newSuggestions);
    }

    @Override
    public AdpSuggestionAnalysisResult copy() {
        // The copy merges this result into a new empty Suggestions rather than sharing this one.
        AdpSuggestionAnalysisResult copy = new AdpSuggestionAnalysisResult(new Suggestions());
        copy.updateResult(suggestions);
        return copy;
    }

    void addFieldSuggestion(String fieldId, AdpSuggestion suggestion) {
        suggestions.addFieldSuggestion(fieldId, suggestion);
    }

    void addNodeSuggestion(String nodeId, AdpSuggestion suggestion) {
        suggestions.addNodeSuggestion(nodeId, suggestion);
    }
}
