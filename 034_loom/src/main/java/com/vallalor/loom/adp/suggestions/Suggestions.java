/*
 * Groups suggestions in three maps, keyed by field, node and flow, each mapping a key to a list of
 * suggestions. Instances come from JSON or start empty. Lists grow by single additions or by
 * merging another holder, whose lists are appended after this holder's, key by key.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {

    @JsonProperty
    public Map<String, List<AdpSuggestion>> fieldSuggestions;
    @JsonProperty
    public Map<String, List<AdpSuggestion>> nodeSuggestions;
    @JsonProperty
    public Map<String, List<AdpSuggestion>> flowSuggestions;


    /**
     * The maps are stored as given, so any of them may be null; the add and merge helpers both
     * handle a null map.
     */
    @JsonCreator
    public Suggestions(
            @JsonProperty("fieldSuggestions") Map<String, List<AdpSuggestion>> fieldSuggestions,
            @JsonProperty("nodeSuggestions") Map<String, List<AdpSuggestion>> nodeSuggestions,
            @JsonProperty("flowSuggestions") Map<String, List<AdpSuggestion>> flowSuggestions) {
        this.fieldSuggestions = fieldSuggestions;
        this.nodeSuggestions = nodeSuggestions;
        this.flowSuggestions = flowSuggestions;
    }

    public Suggestions() {
        this.fieldSuggestions = new HashMap<>();
        this.nodeSuggestions = new HashMap<>();
        this.flowSuggestions = new HashMap<>();
    }

    /**
     * merges other suggestions into this suggestion holder
     */
    void mergeOtherSuggestions(Suggestions other) {

        // Each map is reassigned because the helper may return the other holder's map when this
        // one is null.
        fieldSuggestions = mergeHelper(fieldSuggestions, other.fieldSuggestions);
        nodeSuggestions = mergeHelper(nodeSuggestions, other.nodeSuggestions);
        flowSuggestions = mergeHelper(flowSuggestions, other.flowSuggestions);
    }

    Map<String, List<AdpSuggestion>> mergeHelper(Map<String, List<AdpSuggestion>> thisSuggestions,
                                                 Map<String, List<AdpSuggestion>> otherSuggestions) {
        // When one side is null, the other map itself is returned, so both holders then share that
        // map.
        if (thisSuggestions == null) {
            return otherSuggestions;
        }
        if (otherSuggestions == null) {
            return thisSuggestions;
        }
        // For a key in both maps, a new list holds this side's entries and then the other's, so
        // [a] and [b, c] give [a, b, c]. A key found only in the other map gets that map's list
        // object.
        otherSuggestions.forEach(
                (key, value) -> thisSuggestions.merge(
                        key, value,
                        (valueThis, valueOther) -> {
                            List<AdpSuggestion> newList = new ArrayList<>(valueThis);
                            newList.addAll(valueOther);
                            return newList;
                        }
                )
        );
        return thisSuggestions;
    }

    public void addFieldSuggestion(String fieldId, AdpSuggestion suggestion) {
        fieldSuggestions = addHelper(fieldId, suggestion, fieldSuggestions);
    }

    public void addNodeSuggestion(String nodeId, AdpSuggestion suggestion) {
        nodeSuggestions = addHelper(nodeId, suggestion, nodeSuggestions);
    }

    Map<String, List<AdpSuggestion>> addHelper(String key, AdpSuggestion suggestion,
                                               Map<String, List<AdpSuggestion>> existing) {
        if (existing == null) {
            existing = new HashMap<>();
        }
        // An existing list is added to in place, so it must be mutable; a new key gets a mutable
        // one-element list.
        if (existing.containsKey(key)) {
            existing.get(key).add(suggestion);
        } else {
            existing.put(key, Lists.newArrayList(suggestion));
        }
        return existing;
    }

}
