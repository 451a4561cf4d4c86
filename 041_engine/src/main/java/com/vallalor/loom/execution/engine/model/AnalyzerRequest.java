/*
 * Bundles the inputs for one analyzer run; Lombok generates getters and a builder but no setters,
 * so fields stay fixed once built.
 */
package com.vallalor.loom.execution.engine.model;

import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Getter
@Builder
public class AnalyzerRequest {
    private String flowHash;
    private InteractionFilter filter;
    private InteractionFilter brushFilter;
    private List<InteractionSort> sortList;
    /**
     * Boxed type, so it is null when the builder never sets it.
     */
    private Long highWaterMark;
    private LoomEngine.AnalyzerCreator analyzerCreator;
    /**
     * Primitive, so it defaults to zero if the builder omits it.
     */
    private int rowCount;
}
