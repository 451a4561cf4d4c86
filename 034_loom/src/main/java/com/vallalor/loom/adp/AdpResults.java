package com.vallalor.loom.adp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.AnalyzerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Container class for the results of ADP analysis tasks performed
 * using Maestro.  The result of each task is stored in a map with the key
 * being the type of the result.  So whenever a new MaestroAdpResult is
 * returned, the map entry keyed by the simple class name of that result
 * is set to the MaestroAdpResult.
 */
public class AdpResults extends AnalysisResult {
    @Nullable
    @JsonProperty("adpResults")
    public final Map<String, MaestroAdpResult> adpResults;

    @JsonCreator
    public AdpResults(@JsonProperty("version") long version,
                      @JsonProperty("adpResults") Map<String, MaestroAdpResult> adpResults) {
        // The base class receives every task's errors as one flat list; a null map gives an empty
        // list rather than null.
        super(version, combineErrors(adpResults));
        this.adpResults = adpResults;
    }

    /**
     * Entries whose errors list is null are skipped, and order follows the map's iteration. The
     * cast is needed because the map holds raw MaestroAdpResult, so its errors field is seen as a
     * raw List.
     */
    private static List<AnalyzerException> combineErrors(Map<String, MaestroAdpResult> adpResults) {
        if (adpResults == null) {
            return new ArrayList<>();
        }
        return adpResults.values().stream()
                .filter(r -> r.errors != null)
                .flatMap(r -> ((List<AnalyzerException>) r.errors).stream())
                .collect(Collectors.toList());
    }

    public Map<String, MaestroAdpResult> getAdpResults() {
        return this.adpResults;
    }
}
