package com.vallalor.loom.adp.labelling;

import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.semanticservice.apiWrappers.DataRoleUtils;
import com.vallalor.loom.semanticservice.utils.MaestroSemanticsServiceHelpers;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The semantic value labeler is used to fill in whether the semantic service thinks that a value is
 * valid or invalid for a given semantic role.
 */
public class SemanticValueLabelerImpl implements SemanticValueLabeler {

    /**
     * A value that is a key here is never sent to the service, and its stored label takes
     * precedence over the service's.
     */
    private final Map<Object, Boolean> mostRecentResult = new HashMap<>();

    private final VizportalAdaptor vizportalAdaptor;

    public SemanticValueLabelerImpl(VizportalAdaptor vizportalAdaptor) {
        this.vizportalAdaptor = vizportalAdaptor;
    }

    // Labels each value of the domain; a null value is always labelled valid
    @Override
    public Map<Object, Boolean> label(SemanticRole semanticRole, Object[] domain, String dataType) {
        // Copies into an ArrayList because the list from Arrays.asList is fixed-size, and remove
        // would throw UnsupportedOperationException.
        ArrayList<Object> valueList = new ArrayList<Object>(Arrays.asList(domain));
        DataType semanticsDataType = DataRoleUtils.getSemanticsDataType(dataType);

        // Returns true if any null was present, but removes only the first null.
        boolean containNulls = valueList.remove(null);
        Map<Object, Boolean> labellingResults = MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor).label(semanticRole, valueList, semanticsDataType);

        if (containNulls) {
            // A null value is labelled valid without asking the service.
            labellingResults.put(null, true);
        }
        return labellingResults;
    }

    // Labels the values of the single-value bins that have no semantic role set yet
    @Override
    public void labelBins(SemanticRole semanticRole, List<Bin> bins, String dataType) {
        // Selects bins with no role yet, no sub-bins and start equal to end. The start is
        // null-checked before equals is called, so this cannot throw a NullPointerException.
        Predicate<Bin> unlabelledBinPredicate = bin -> (bin.getHasSemanticRole() == null) && (bin.getSubBins() == null) && (bin.getStartValue() != null) && (bin.getStartValue().equals(bin.getEndValue())) && !mostRecentResult.containsKey(bin.getStartValue());
        Map<Object, Long> valueCounts = MaestroSemanticsServiceHelpers.createDomainCountMapFromBins(bins, unlabelledBinPredicate);
        // Nothing left to label, so the service is not called.
        if (valueCounts.size() == 0) return;

        DataType semanticsDataType = DataRoleUtils.getSemanticsDataType(dataType);

        Map<Object, Boolean> labellingResults = MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor).label(semanticRole, Arrays.asList(valueCounts.keySet().toArray()), semanticsDataType);
        assignSemanticLabelToBins(bins, labellingResults);
    }

    // use the labels provided by the semantic service to recursively label all singleton bins which do not already have semantic role set to true or false
    private void assignSemanticLabelToBins(List<Bin> bins, Map<Object, Boolean> labels) {
        Boolean label;
        for (Bin bin : bins) {
            if ((bin.getNumValuesInBin() == 1) && (bin.getHasSemanticRole() == null)) {
                Object binValue = bin.getStartValue();
                if (binValue == null) {
                    // A null bin value is always labelled valid, matching label().
                    bin.setHasSemanticRole(true);
                } else {
                    label = null;
                    if (mostRecentResult.containsKey(binValue)) {
                        label = mostRecentResult.get(binValue);
                    } else {
                        label = labels.get(binValue);
                        if (label == null) continue;
                    }
                    bin.setHasSemanticRole(label);
                }
            } else if (bin.getSubBins() != null) {
                assignSemanticLabelToBins(bin.getSubBins(), labels);
            }
        }
    }
}
