/*
 * Process-wide statistics of the bridge: the last error each stage (source) reported, kept until
 * that stage clears it after a successful operation.
 */
package com.valsaria.iotbridge.common.info;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatisticsTracker {

    private static final StatisticsTracker instance = new StatisticsTracker();

    private final Map<String, String> lastErrors = new ConcurrentHashMap<>();

    private StatisticsTracker() {
    }

    public static StatisticsTracker getInstance() {
        return instance;
    }

    public void setLastErrorMessage(String message, String source) {
        lastErrors.put(source, message);
    }

    public void clearLastError(String source) {
        lastErrors.remove(source);
    }

    /**
     * The last error the source reported, or null when it has none.
     */
    public String getLastErrorMessage(String source) {
        return lastErrors.get(source);
    }
}
