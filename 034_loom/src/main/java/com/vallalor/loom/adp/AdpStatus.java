/*
 * Pairs the current ADP results with a running status for JSON exchange, where the status is
 * written and read as its string label. When no status is supplied, the constructor derives one
 * from the results: any error makes it FAILED, an unfinished task makes it RUNNING, otherwise
 * COMPLETE, and absent results leave it null.
 */
package com.vallalor.loom.adp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public class AdpStatus {
    @JsonProperty("adpResults")
    public final AdpResults adpResults;
    @JsonProperty("runningStatus")
    public final RunningStatus runningStatus;


    public enum RunningStatus {
        WAITING("waiting"),
        RUNNING("runningAdpAnalysis"),
        COMPLETE("complete"),
        FAILED("failed"),
        CANCELLED("cancelled");

        private String runningStatus;

        RunningStatus(String runningStatus) {
            this.runningStatus = runningStatus;
        }

        @JsonValue
        public String getRunningStatus() {
            return this.runningStatus;
        }

        /**
         * Matches the label exactly and case-sensitively, e.g. "runningAdpAnalysis" gives RUNNING
         * while "running" throws.
         */
        @JsonCreator
        public static RunningStatus forValue(String strValue) {
            for (RunningStatus val: values()) {
                if (strValue.equals(val.getRunningStatus())) {
                    return val;
                }
            }
            throw new RuntimeException("Unrecognized RunningStatus value '" + strValue + "'");
        }
    }

    @JsonCreator
    public AdpStatus(@JsonProperty("adpResults") AdpResults adpResults,
                     @JsonProperty("runningStatus") RunningStatus runningStatus) {
        this.adpResults = adpResults;
        if (runningStatus != null) {
            this.runningStatus = runningStatus;
        } else {
            this.runningStatus = getRunningStatusFromAdpResults(adpResults);
        }
    }

    /**
     * Only FAILED, RUNNING, COMPLETE or null come from here, never WAITING or CANCELLED. An empty
     * map has nothing to reject and gives COMPLETE.
     */
    private static RunningStatus getRunningStatusFromAdpResults(AdpResults adpResults) {
        if (adpResults != null && adpResults.getAdpResults() != null) {
            boolean allAnalysisComplete = true;
            for (MaestroAdpResult adpResult : adpResults.getAdpResults().values()) {
                if (adpResult.errors != null && !adpResult.errors.isEmpty()) {
                    return RunningStatus.FAILED;
                } else if (adpResult.analysisComplete == false) {
                    allAnalysisComplete = false;
                    break;
                }
            }
            if (allAnalysisComplete) {
                return RunningStatus.COMPLETE;
            } else {
                return RunningStatus.RUNNING;
            }
        } else {
            // no results yet: report null instead of a status
            return null;
        }
    }
}
