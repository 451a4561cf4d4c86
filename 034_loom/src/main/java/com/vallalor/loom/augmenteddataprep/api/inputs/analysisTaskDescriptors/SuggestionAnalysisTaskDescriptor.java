package com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors;

import java.util.Set;

/**
 * Asks for column-level cleaning suggestions. Flags name suggestion kinds to leave out, by the
 * suggestion's class simple name (such as "TrimSpacesSuggestion").
 */
public class SuggestionAnalysisTaskDescriptor extends AnalysisTaskDescriptor {
    private final Set<String> flags;

    public SuggestionAnalysisTaskDescriptor(Set<String> flags) {
        this.flags = flags != null ? flags : Set.of();
    }

    public Set<String> getFlags() {
        return flags;
    }
}
