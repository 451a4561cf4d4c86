/*
 * Returns the model exactly as received. It calls no further transform, so it ends any chain it is
 * placed in, and the shared INSTANCE can serve every such chain.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

public class NoopSemantic implements SemanticsTransform {
    public static final NoopSemantic INSTANCE = new NoopSemantic();

    @Override
    public LogicalModel applySemantics(String namespace, LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode, FlowEditSession editSession) {
        // Nothing is copied or rebuilt; the caller gets back the same model object.
        return logicalModel;
    }
}
