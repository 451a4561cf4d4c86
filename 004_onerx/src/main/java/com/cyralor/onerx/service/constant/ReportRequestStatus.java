package com.cyralor.onerx.service.constant;

/**
 * Status of one report request: REQUESTED, then IN_PROGRESS, then COMPLETED, FAILED or EXPIRED.
 */
public enum ReportRequestStatus {

    /** Asked for, not yet picked up by the generator. */
    REQUESTED,

    /** The generator is building the file now. */
    IN_PROGRESS,

    /** Built and ready to download. */
    COMPLETED,

    /** The generator gave up. */
    FAILED,

    /** No longer available. */
    EXPIRED
}
