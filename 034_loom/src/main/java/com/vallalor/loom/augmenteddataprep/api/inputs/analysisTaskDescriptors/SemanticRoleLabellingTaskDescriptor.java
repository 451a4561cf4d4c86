package com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors;

import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;

/** Asks to label the values of a field valid or not for a semantic role. */
public class SemanticRoleLabellingTaskDescriptor extends AnalysisTaskDescriptor {
    private final SemanticRole semanticRole;

    public SemanticRoleLabellingTaskDescriptor(SemanticRole semanticRole) {
        this.semanticRole = semanticRole;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }
}
