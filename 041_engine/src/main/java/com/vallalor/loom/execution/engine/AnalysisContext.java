/*
 * Carries the per-request settings for one analysis run to the engine: how columns are ordered,
 * which analyzer creator to use, the filters, sorts and columns to skip, and the vizportal
 * adaptor. The fields are private and final, so they are read only through the getters.
 * CacheService builds one with a null column ordering policy and null columns to skip.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.lang.api.columnordering.ColumnOrderingPolicy;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnalysisContext {
    @Nullable private final ColumnOrderingPolicy columnOrderingPolicy;
    @Nullable private final LoomEngine.AnalyzerCreator analyzerCreator;
    @Nullable private final InteractionFilter filter;
    @Nullable private final InteractionFilter brushingFilter;
    @Nullable private final List<InteractionSort> sortList;
    @Nullable private final Set<String> columnsToSkip;
    @Nonnull private final VizportalAdaptor vizportalAdaptor;

    public AnalysisContext(
          ColumnOrderingPolicy columnOrderingPolicy,
          LoomEngine.AnalyzerCreator analyzerCreator,
          InteractionFilter filter,
          InteractionFilter brushingFilter,
          List<InteractionSort> sortList,
          Set<String> columnsToSkip,
          VizportalAdaptor vizportalAdaptor) {
        this.columnOrderingPolicy = columnOrderingPolicy;
        this.analyzerCreator = analyzerCreator;
        this.filter = filter;
        this.brushingFilter = brushingFilter;
        this.sortList = sortList;
        this.columnsToSkip = columnsToSkip;
        this.vizportalAdaptor = vizportalAdaptor;
    }

    @Nullable
    public ColumnOrderingPolicy getColumnOrderingPolicy() {
        return columnOrderingPolicy;
    }

    @Nullable
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        return analyzerCreator;
    }

    @Nullable
    public InteractionFilter getFilter() {
        return filter;
    }

    @Nullable
    public InteractionFilter getBrushingFilter() {
        return brushingFilter;
    }

    @Nullable
    public List<InteractionSort> getSortList() {
        return sortList;
    }

    @Nullable
    public Set<String> getColumnsToSkip() {
        return columnsToSkip;
    }

    @Nonnull
    public VizportalAdaptor getVizportalAdaptor() { return vizportalAdaptor; }
}
