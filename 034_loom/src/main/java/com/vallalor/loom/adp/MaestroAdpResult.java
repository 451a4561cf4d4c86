/*
 * Holds one ADP task's outcome in the form sent to Maestro: a completion flag, errors converted to
 * AnalyzerException, and a typed analysis result. Instances come either from Jackson, which picks
 * the subclass by the "AdpResult" property, or from an ADPResult. In that second case
 * createFromAdpResult chooses the subclass by result type, and the constructor converts
 * completion, errors and data.
 */
package com.vallalor.loom.adp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.adp.labelling.MaestroAdpLabellingResult;
import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPErrorInfo;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.AnalysisTaskResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SemanticRoleLabellingResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SuggestionAnalysisResult;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "AdpResult")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MaestroAdpSuggestionResult.class),
        @JsonSubTypes.Type(value = MaestroAdpLabellingResult.class)
})
public abstract class MaestroAdpResult<T extends AdpAnalysisResult> {
    // Not serialized, so it stays null in instances built by the Jackson constructor and in the
    // null-input case.
    @JsonIgnore
    protected ADPResult adpResult;
    @JsonProperty("analysisComplete")
    public final boolean analysisComplete;
    @Nullable
    @JsonProperty("errors")
    public final List<AnalyzerException> errors;
    public T analysisResult;

    @JsonCreator
    public MaestroAdpResult(@JsonProperty("analysisComplete") boolean analysisComplete,
                            @JsonProperty("generalErrors") List<AnalyzerException> errors,
                            @JsonProperty("analysisResult") T analysisResult) {


        this.analysisComplete = analysisComplete;
        this.errors = errors;
        this.analysisResult = analysisResult;
    }

    public MaestroAdpResult(ADPResult adpResult) {
        // The list is created first so that both the null branch and the exception loop can add to
        // it; outside the Jackson path errors is never null.
        errors = new ArrayList<AnalyzerException>();

        // A null input becomes a finished result carrying one error and no analysis result, so
        // status checks treat it as failed rather than still running.
        if (adpResult == null) {
            analysisComplete = true;
            errors.add(new AnalyzerException(new ServerStatusInfo(new TableauErrorCode(-1545485641),
                            TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT),
                    new Error("adpResult can't be null")));
            return;
        }

        analysisComplete = adpResult.isAnalysisComplete();
        ADPErrorInfo errorInfo = adpResult.getErrorInfo();

        if (errorInfo != null) {
            // Each exception from ADP becomes its own AnalyzerException with the same code; when
            // errorInfo is null or has no exceptions the list stays empty.
            if (errorInfo.getExceptions().size() > 0) {
                for (Exception e : errorInfo.getExceptions()) {
                    errors.add(new AnalyzerException(new ServerStatusInfo(new TableauErrorCode(-958440387),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e));
                }
            }
        }

        // Runs while this constructor is still executing, before any subclass constructor body, so
        // an override must work from its argument alone and not from subclass fields.
        analysisResult = createAnlysisResultsFromAdpResult(adpResult);

        this.adpResult = adpResult;
    }

    public T getAnalysisResult() {
        return this.analysisResult;
    }

    /**
     * This method is used to transfer the result data from the ADP result to the one stored in MaestroAdpResult
     */
    protected abstract T createAnlysisResultsFromAdpResult(ADPResult adpResult);

    public ADPResult getAdpResult() {
        return adpResult;
    }

    // Returns null for a null input and for any result type other than the two handled here.
    static public MaestroAdpResult createFromAdpResult(ADPResult adpResult) {
        if (adpResult == null)
            return null;

        AnalysisTaskResult analysisTaskResult = adpResult.getResult();
        MaestroAdpResult ret = null;

        if (analysisTaskResult instanceof SuggestionAnalysisResult) {
            return new MaestroAdpSuggestionResult(adpResult);
        } else if (analysisTaskResult instanceof SemanticRoleLabellingResult) {
            return new MaestroAdpLabellingResult(adpResult);
        }

        return ret;
    }
}
