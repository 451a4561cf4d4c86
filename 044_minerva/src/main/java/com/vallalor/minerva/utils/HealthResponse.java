/*
 * Public mutable fields holding a free-text health note, a process id and an integer health value;
 * the constructor's HealthValue goes into load.
 */
package com.vallalor.minerva.utils;

public class HealthResponse {
    public String healthInfo;
    public int processId;
    public int load;

    public HealthResponse(String AdditionalHealthInfo, int CurrentProcessId, int HealthValue) {
        healthInfo = AdditionalHealthInfo;
        processId = CurrentProcessId;
        load = HealthValue;
    }
}
