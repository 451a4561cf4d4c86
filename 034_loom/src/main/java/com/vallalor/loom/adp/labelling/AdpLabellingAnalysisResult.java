/*
 * Wraps a Labels map from values to boolean labels so it can serve as an AdpAnalysisResult;
 * updateResult merges into the held map and copy reuses that merge.
 */
package com.vallalor.loom.adp.labelling;

import com.vallalor.loom.adp.AdpAnalysisResult;

import java.util.HashMap;

/** This class is just a wrapper to satisfy the AdpAnalysisResult interface
 *  Data is stored in the labellingResults field
 */
public class AdpLabellingAnalysisResult implements AdpAnalysisResult<Labels> {

    private Labels labellingResults;

    public AdpLabellingAnalysisResult(Labels result) {
        labellingResults = result;
    }

    public Labels getLabellingResults() {
        return labellingResults;
    }

    @Override
    public Labels getResult() {
        return getLabellingResults();
    }

    @Override
    public void updateResult(Labels newResult) {
        // Null input is ignored; new entries overwrite equal keys, and with no current map the
        // given Labels object itself is adopted.
        if (newResult != null && newResult.labels != null) {
            if (labellingResults != null && labellingResults.labels != null) {
                labellingResults.labels.putAll(newResult.labels);
            } else {
                labellingResults = newResult;
            }
        }
    }

    @Override
    public AdpLabellingAnalysisResult copy() {
        // The empty HashMap forces the putAll branch, giving the copy its own map.
        AdpLabellingAnalysisResult copy = new AdpLabellingAnalysisResult(new Labels(new HashMap<>()));
        copy.updateResult(labellingResults);
        return copy;
    }
}
