/*
 * Runs semantic-role labelling through the ADP engine for a single role over the given analysis
 * data.
 */
package com.vallalor.loom.adp.analyzers;

import com.vallalor.loom.adp.labelling.MaestroAdpLabellingResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.SemanticRoleLabellingTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

public class AdpLabellingAnalyzer extends AdpAnalyzerBase<SemanticRoleLabellingTaskDescriptor, MaestroAdpLabellingResult> {
    public AdpLabellingAnalyzer(SemanticRole semanticRole, ADPAnalysisData adpAnalysisData, AsyncRunner asyncRunner){        
        super(new SemanticRoleLabellingTaskDescriptor(semanticRole), adpAnalysisData, asyncRunner);
    }

    /**
     * Synchronous, so run waits for the labelling tasks to finish and waitForComplete does
     * nothing.
     */
    public boolean isAsyncAnalyzer() {
        return false;
    }
}
