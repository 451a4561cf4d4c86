package com.vallalor.loom.adp.suggestions;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.FilterInvalidAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToKnownDomainAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToNullAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

//PUBLIC_INTERFACE
public class SuggestionRanker {

    /**
     * Null means no cap; otherwise each column's list is cut to this many after sorting.
     */
    private final Integer maxNumSuggestions; // optional max. default to unlimited

    // ranking by suggestion type, earlier entries come first:
    private final List<Class> fieldPriorityList = ImmutableList.of(
            //TODO: do calcs also have confidence level?
            MaestroSemanticRoleSuggestion.class,
            MaestroWhitespaceRiverSuggestion.class,
            MaestroTrimSpacesSuggestion.class,
            RemapInvalidToKnownDomainAction.class, // no confidence score
            FilterInvalidAction.class, // no confidence score
            RemapInvalidToNullAction.class, // no confidence score
            MaestroNullColumnSuggestion.class,
            MaestroUniqueColumnSuggestion.class,
            MaestroPivotSuggestion.class
    );

    //PUBLIC_INTERFACE
    public SuggestionRanker(Integer maxNumSuggestions) {
        this.maxNumSuggestions = maxNumSuggestions;
    }

    /**
     * Produce a sorted list of suggestions
     *
     * For suggestions with confidence level, sort them first, then append those without confidence level
     * All of them are then sorted based on suggestion type (@ref config fieldPriorityList),
     * keeping that order within the same type
     *
     * @param input AdpSuggestionAnalysisResult
     * @return An AdpSuggestionAnalysisResult with a list of sorted Suggestions arranged by suggestion type,
     * then by descending confidence level
     */
    public AdpSuggestionAnalysisResult rank(AdpSuggestionAnalysisResult input) {

        // A null input gives null back rather than an empty result.
        if (input == null) {
            return null;
        }

        Map<String, List<AdpSuggestion>> ret = new HashMap<>();

        // Only the field suggestions are reordered, one column at a time; node and flow
        // suggestions are passed to the new result without ranking.
        for (Map.Entry<String, List<AdpSuggestion>> entry: input.getResult().fieldSuggestions.entrySet()) {
            String column = entry.getKey();
            List<AdpSuggestion> inputSuggestions = entry.getValue();

            // move those with confidence level to the beginning
            List<AdpSuggestion> suggestionsWithConfidence = inputSuggestions.stream().filter(suggestion -> suggestion.getConfidence() != null).collect(Collectors.toList());
            // Reverse of the suggestions' natural order. The later type sort overrides this except
            // within one type, where the stable sort keeps it.
            Collections.sort(suggestionsWithConfidence, Collections.reverseOrder());
            List<AdpSuggestion> retSuggestions = new ArrayList<>();
            if (suggestionsWithConfidence != null) {
                retSuggestions.addAll(suggestionsWithConfidence);
            }

            // move those with no confidence level to be after those with confidence level
            List<AdpSuggestion> suggestionsWithoutConfidence = inputSuggestions.stream().filter(suggestion -> suggestion.getConfidence() == null).collect(Collectors.toList());
            if (suggestionsWithoutConfidence != null) {
                retSuggestions.addAll(suggestionsWithoutConfidence);
            }

            // sort by field priority list; the stable sort keeps the order within the same type
            Collections.sort(retSuggestions, new Comparator<AdpSuggestion>() {
                @Override
                public int compare(AdpSuggestion left, AdpSuggestion right) {
                    // Classes are matched by exact getClass, so a subclass of a listed type does
                    // not match. Equal classes compare as 0, which keeps the confidence order
                    // within a type.
                    for (Class suggestionClass : fieldPriorityList) {
                        if (left.getClass() == right.getClass()) {
                            return 0;
                        }
                        else if (left.getClass() == suggestionClass) {
                            return -1;
                        }
                        else if (right.getClass() == suggestionClass) {
                            return 1;
                        }
                    }
                    // Reached only for two different classes that are both missing from
                    // fieldPriorityList; the exception propagates out of rank.
                    throw new IllegalArgumentException();
                }
            });

            // to be safe, also make sure not returning more than the max number of suggestions
            if (this.maxNumSuggestions != null) {
                // Keeps the first entries, which are the highest-priority types. A cap of 0 leaves
                // an empty list, and a negative cap makes limit throw.
                retSuggestions = retSuggestions.stream().limit(this.maxNumSuggestions).collect(Collectors.toList());
            }
            ret.put(column, retSuggestions);
        }

        return new AdpSuggestionAnalysisResult(new Suggestions(ret, input.getNode(), input.getFlow()));
    }

}
