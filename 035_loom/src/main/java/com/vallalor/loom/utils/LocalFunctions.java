/*
 * Turns a function reported by the federated engine into the form shown to clients. Any function
 * whose remote name starts with "ANALYTIC_" is copied under a display name, keeps the remote name
 * as minervaFunctionName, and is flagged analytic. All other functions are returned as the same
 * instance.
 */
package com.vallalor.loom.utils;

import com.vallalor.loom.lang.api.types.ExpressionFunction;

public final class LocalFunctions {
    // prefix of the remote names of analytic functions
    private static final String REMOTE_ANALYTIC_PREFIX = "ANALYTIC_";
    private static final String REMOTE_RUNNING_SUM = REMOTE_ANALYTIC_PREFIX + "WINDOW_SUM";
    private static final String DISPLAY_RUNNING_SUM = "RUNNING_SUM";
    private static final String REMOTE_RUNNING_AVG = REMOTE_ANALYTIC_PREFIX + "WINDOW_AVG";
    private static final String DISPLAY_RUNNING_AVG = "RUNNING_AVG";

    /**
     * For example, a remote ANALYTIC_WINDOW_SUM taking one parameter comes back displayed as
     * RUNNING_SUM and called as ANALYTIC_WINDOW_SUM.
     */
    public static ExpressionFunction convertToClientFunction(ExpressionFunction remoteFunction) {
        String minervaFunctionName = remoteFunction.name;

        if (minervaFunctionName.startsWith(REMOTE_ANALYTIC_PREFIX)) {
            String displayName = getDisplayName(remoteFunction);
            // copy as an analytic function that is neither aggregate nor table calc
            return copyAsAnalytics(remoteFunction, minervaFunctionName, displayName);
        } else {
            // Leaving names unchanged.
            return remoteFunction;
        }
    }

    /**
     * The aggregate and table-calc flags are always cleared and the analytic flag is always set,
     * whatever the remote function reported.
     */
    private static ExpressionFunction copyAsAnalytics(ExpressionFunction remoteFunction, String minervaFunctionName, String displayName) {
        return new ExpressionFunction(displayName,
                minervaFunctionName,
                remoteFunction.group,
                remoteFunction.returnType,
                remoteFunction.paramTypes,
                false, // isAggregate
                false, // isTableCalc
                true, // isAnalytic
                remoteFunction.isVarArgs);
    }

    /**
     * The running names apply only to the one-parameter forms. ANALYTIC_WINDOW_SUM with two
     * parameters falls through to the prefix trim and becomes WINDOW_SUM.
     */
    private static String getDisplayName(ExpressionFunction remoteFunction) {
        String displayName = remoteFunction.name;
        if (displayName.equals(REMOTE_RUNNING_SUM)
                && remoteFunction.paramTypes.stream().count() == 1) {
            displayName = DISPLAY_RUNNING_SUM;
        } else if (displayName.equals(REMOTE_RUNNING_AVG)
                && remoteFunction.paramTypes.stream().count() == 1) {
            displayName = DISPLAY_RUNNING_AVG;
        }
        // For the rest, leave matching logic blind to the prefix by trimming it off.
        else if (displayName.startsWith(REMOTE_ANALYTIC_PREFIX)) {
            displayName = displayName.substring(REMOTE_ANALYTIC_PREFIX.length());
        }
        return displayName;
    }
}
