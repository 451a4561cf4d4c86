package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.semantics.AddRowLimitFromCellUnitsSemantic;

import java.util.Set;

/**
 * Creates the various row limit semantics.
 */
public abstract class RowLimitSemantics {

    /**
     * Whether rows are limited based on overall cells.
     */
    private static final boolean useAdvancedRowLimit = true;
    /**
     * @param next the next semantic to invoke.
     * @param nodesToRunTo the output targets
     * @param samplingLimits the sample limits
     * @return the row limit semantic
     */
    public static SemanticsTransform createRowLimitSemantic(SemanticsTransform next,
                                                            Set<NodePath> nodesToRunTo,
                                                            SamplingLimits samplingLimits) {

        // The cell limit and the row minimum come from LoomCompiler's debug-mode settings. The
        // maximum row count comes from samplingLimits, which must be non-null because it is
        // dereferenced here. next is passed on unchanged, even when it is null.
        return new AddRowLimitFromCellUnitsSemantic(next, nodesToRunTo,
                LoomCompiler.getDebugModeCellLimit(),
                samplingLimits.getSamplingMaxRowLimit(), LoomCompiler.getDebugModeRowMin());
    }
}
