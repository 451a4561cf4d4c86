package com.cyralor.onerx.service.constant;

/**
 * The report types that can be generated.
 */
public enum ReportCode {

    /**
     * This is the only report type. Each new report needs its own constant here.
     */
    CALL_AUDIT_DOCTOR_GAPS
}
