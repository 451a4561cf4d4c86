package com.vallalor.loom.analyzers.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one analyzer: a version (it grows as more rows are analyzed) and the errors met.
 */
public class AnalysisResult {
    @JsonProperty("version")
    private final long version;
    @JsonProperty("errors")
    private final List<AnalyzerException> errors;

    public AnalysisResult(long version) {
        this(version, new ArrayList<>());
    }

    public AnalysisResult(long version, List<AnalyzerException> errors) {
        this.version = version;
        this.errors = errors != null ? errors : new ArrayList<>();
    }

    public long getVersion() {
        return version;
    }

    public List<AnalyzerException> getErrors() {
        return errors;
    }
}
