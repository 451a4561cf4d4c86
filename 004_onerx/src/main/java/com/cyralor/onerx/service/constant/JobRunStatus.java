/*
 * Names the states a job run can report, including partial and not run.
 */
package com.cyralor.onerx.service.constant;

public enum JobRunStatus {
    IN_PROGRESS,
    COMPLETED,
    PARTIAL,
    FAILED,
    NOT_RUN
}
