/*
 * Labelling contract for a semantic role: label returns a boolean per domain value, while
 * labelBins returns nothing and acts on the bins.
 */
package com.vallalor.loom.adp.labelling;

import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.util.List;
import java.util.Map;

public interface SemanticValueLabeler {
    Map<Object, Boolean> label(SemanticRole semanticRole, Object[] domain, String dataType);
    void labelBins(SemanticRole semanticRole, List<Bin> bins, String dataType);
}
