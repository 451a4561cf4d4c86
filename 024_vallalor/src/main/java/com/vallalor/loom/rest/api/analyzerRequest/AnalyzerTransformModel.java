/*
 * Bundles two optional filters and an optional list of sorts into one object, which the request
 * classes in this package carry as their pre-analysis transforms. Each setter returns this, so
 * calls can be chained.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.vallalor.loom.rest.api.flowOperations.Filter;
import com.vallalor.loom.rest.api.flowOperations.Sort;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Filters and sorts to apply to the flow before running an analyzer.
 */
public class AnalyzerTransformModel {
    /**
     * Kept separate from analysisFilter. Both are marked nullable, so either, both or neither may
     * be set.
     */
    @Nullable
    private Filter brushingFilter;
    @Nullable
    private Filter analysisFilter;
    @Nullable
    private List<Sort> sorts;

    public Filter getBrushingFilter() {
        return brushingFilter;
    }

    public AnalyzerTransformModel setBrushingFilter(Filter brushingFilter) {
        this.brushingFilter = brushingFilter;
        return this;
    }

    public Filter getAnalysisFilter() {
        return analysisFilter;
    }

    public AnalyzerTransformModel setAnalysisFilter(Filter analysisFilter) {
        this.analysisFilter = analysisFilter;
        return this;
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    public AnalyzerTransformModel setSorts(List<Sort> sorts) {
        this.sorts = sorts;
        return this;
    }
}
