/*
 * Carries everything needed to run one analyzer on a full in-memory document: the request id, the
 * document, a run-to specifier, the file path, the analyzer descriptor and the transforms applied
 * before analysis. Unlike the hash-based cache request, this request carries the flow itself.
 * Every setter returns this, so a request is built by chaining setters on a new instance.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.rest.api.analyzerDescriptor.AnalyzerDescriptor;

import javax.annotation.Nonnull;

public class AnalyzerRequest {
    @Nonnull
    private String uuid;
    @Nonnull
    private LoomDoc loomDoc;
    @Nonnull
    private RunToSpecifier runToSpecifier;
    @Nonnull
    private String filepath;
    /**
     * Selects the analyzer to run; the transforms below are applied to the flow before it runs.
     */
    @Nonnull
    private AnalyzerDescriptor analyzerDescriptor;

    /**
     * Transforms applied to the flow before running the analyzer.
     */
    @Nonnull
    private AnalyzerTransformModel preAnalyzerTransforms;

    public String getUuid() {
        return uuid;
    }

    public AnalyzerRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public LoomDoc getLoomDoc() {
        return loomDoc;
    }

    public AnalyzerRequest setLoomDoc(LoomDoc loomDoc) {
        this.loomDoc = loomDoc;
        return this;
    }

    public RunToSpecifier getRunToSpecifier() {
        return runToSpecifier;
    }

    public AnalyzerRequest setRunToSpecifier(RunToSpecifier runToSpecifier) {
        this.runToSpecifier = runToSpecifier;
        return this;
    }

    /**
     * The getter and setter pair is named FilePath while the field is filepath, but both read and
     * write that same field.
     */
    public String getFilePath() {
        return filepath;
    }

    public AnalyzerRequest setFilePath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public AnalyzerDescriptor getAnalyzerDescriptor() {
        return analyzerDescriptor;
    }

    public AnalyzerRequest setAnalyzerDescriptor(AnalyzerDescriptor analyzerDescriptor) {
        this.analyzerDescriptor = analyzerDescriptor;
        return this;
    }

    public AnalyzerTransformModel getPreAnalyzerTransforms() { return preAnalyzerTransforms; }

    public AnalyzerRequest setPreAnalyzerTransforms(AnalyzerTransformModel preAnalyzerTransforms) {
        this.preAnalyzerTransforms = preAnalyzerTransforms;
        return this;
    }
}
