/*
 * Converts an ADPResult holding a SuggestionAnalysisResult into an AdpSuggestionAnalysisResult.
 * Each suggestion is mapped by convertToAdpSuggestion to its Maestro subtype, then filed under its
 * column name as a field suggestion or under its table name as a node suggestion. The JSON creator
 * instead rebuilds the result from the analysisComplete, errors and adpSuggestions properties.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.adp.utils.WhitespaceRiverHelpers;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.AnalysisTaskResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SuggestionAnalysisResult;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.augmenteddataprep.api.suggestions.ColumnLevelSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.NullColumnSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.PivotRecommendationSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.PrimaryKeySuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.SemanticRoleSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.Suggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.TableLevelSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.TrimSpacesSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.UniqueColumnSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.WhitespaceRiverSuggestion;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MaestroAdpSuggestionResult extends MaestroAdpResult<AdpSuggestionAnalysisResult> {

    @JsonCreator
    public MaestroAdpSuggestionResult(
            @JsonProperty("analysisComplete") boolean completed,
            @JsonProperty("errors") List<AnalyzerException> errors,
            @JsonProperty("adpSuggestions") AdpSuggestionAnalysisResult adpSuggestions) {
        super(completed, errors, adpSuggestions);
    }

    public MaestroAdpSuggestionResult(ADPResult adpResult) {
        super(adpResult);
    }

    @Override
    protected AdpSuggestionAnalysisResult createAnlysisResultsFromAdpResult(ADPResult adpResult) {
        AnalysisTaskResult analysisResult = adpResult.getResult();
        // The assert only runs with assertions enabled; otherwise a wrong type fails at the cast
        // below with ClassCastException.
        assert analysisResult instanceof SuggestionAnalysisResult;

        SuggestionAnalysisResult sr = (SuggestionAnalysisResult) analysisResult;

        // ret is created on the first suggestion, so a task with no suggestions yields null rather
        // than an empty result.
        AdpSuggestionAnalysisResult ret = null;

        for (Suggestion suggestion : sr.getSuggestions()) {

            if (ret == null) {
                ret = new AdpSuggestionAnalysisResult(new Suggestions());
            }

            // Converting first means an unknown class throws even when the suggestion is neither
            // column nor table level; such a suggestion is converted and then dropped.
            AdpSuggestion adpSuggestion = convertToAdpSuggestion(suggestion);
            if (suggestion instanceof ColumnLevelSuggestion) {
                String column = ((ColumnLevelSuggestion) suggestion).getColumnName();
                ret.addFieldSuggestion(column, adpSuggestion);
            } else if (suggestion instanceof TableLevelSuggestion) {
                String nodeId = ((TableLevelSuggestion) suggestion).getTableName();
                // Only the field and node maps are filled here; flow suggestions never come from
                // this conversion.
                ret.addNodeSuggestion(nodeId, adpSuggestion);
            }
        }
        return ret;
    }

    /**
     * Tests the classes in a fixed order and builds the matching subtype, carrying over the
     * confidence and whatever samples or details each kind has; the first matching branch wins.
     */
    static AdpSuggestion convertToAdpSuggestion(Suggestion suggestion) {
        AdpSuggestion adpSuggestion;
        if (suggestion instanceof SemanticRoleSuggestion) {
            // The role is rebuilt as the document-format SemanticRole from id and name only. Null
            // entries are dropped from both sample arrays, so {"a", null, "b"} becomes {"a", "b"};
            // a null array throws NullPointerException in Arrays.stream.
            SemanticRole adpSemanticRole = ((SemanticRoleSuggestion) suggestion).getSemanticRole();
            // convert semantic role
            adpSuggestion = new MaestroSemanticRoleSuggestion(
                    new com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole(adpSemanticRole.getId(),adpSemanticRole.getName()),
                    suggestion.getConfidence(),
                    Arrays.stream(((SemanticRoleSuggestion) suggestion).getValidSampleValues()).filter(Objects::nonNull).toArray(),
                    Arrays.stream(((SemanticRoleSuggestion) suggestion).getInvalidSampleValues()).filter(Objects::nonNull).toArray()
            );
        } else if (suggestion instanceof NullColumnSuggestion) {
            // Unlike the semantic-role branch, these samples pass through unfiltered, nulls
            // included.
            adpSuggestion = new MaestroNullColumnSuggestion(
                    suggestion.getConfidence(),
                    ((NullColumnSuggestion) suggestion).getValidSampleValues()
            );
        } else if (suggestion instanceof TrimSpacesSuggestion) {
            adpSuggestion = new MaestroTrimSpacesSuggestion(
                    suggestion.getConfidence(),
                    ((TrimSpacesSuggestion) suggestion).getInvalidSampleValues()
            );
        } else if (suggestion instanceof WhitespaceRiverSuggestion) {
            // Sample outputs, the sample input and the calculations are all derived from the one
            // suggestion by WhitespaceRiverHelpers.
            adpSuggestion = new MaestroWhitespaceRiverSuggestion(
                    suggestion.getConfidence(),
                    WhitespaceRiverHelpers.suggestionToSampleOutputs((WhitespaceRiverSuggestion) suggestion),
                    WhitespaceRiverHelpers.suggestionToSampleInput((WhitespaceRiverSuggestion) suggestion),
                    WhitespaceRiverHelpers.suggestionToCalcs((WhitespaceRiverSuggestion) suggestion)
            );
        } else if (suggestion instanceof UniqueColumnSuggestion) {
            // Only the confidence carries over for unique columns.
            adpSuggestion = new MaestroUniqueColumnSuggestion(
                    suggestion.getConfidence()
            );
        } else if (suggestion instanceof PrimaryKeySuggestion) {
            // Key component names and invalid sample lists pass through as the API returns them.
            adpSuggestion = new MaestroPrimaryKeySuggestion(
                    suggestion.getConfidence(),
                    ((PrimaryKeySuggestion)suggestion).getPrimaryKeyComponents(),
                    ((PrimaryKeySuggestion)suggestion).getInvalidSampleValues()
            );
        } else if (suggestion instanceof PivotRecommendationSuggestion) {
            // The API order is wildcard then affected fields, matching the constructor.
            adpSuggestion = new MaestroPivotSuggestion(
                    suggestion.getConfidence(),
                    ((PivotRecommendationSuggestion)suggestion).getWildCard(),
                    ((PivotRecommendationSuggestion)suggestion).getAffectedFields()
            );
        } else {
            // Any other subclass, and also a null suggestion since instanceof is false for null,
            // ends here with a RuntimeException naming it.
            throw new RuntimeException("Unknown suggestion class " + suggestion);
        }
        return adpSuggestion;
    }
}
