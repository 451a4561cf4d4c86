/*
 * One row of a certificate listing: assessment and certificate ids and the certificate link, the
 * employee and the outlet with its city and state, the examination day and outcome as text, and a
 * nullable serial number for the row.
 */
package com.cyralor.onerx.service.fitness.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class FitnessCertificateRow {
    private String assessmentId;
    private String certificateNo;
    private String certificateUrl;
    private String city;
    private String employeeId;
    private String employeeName;
    private String examinedOn;
    private String outcome;
    private String outletId;
    private String outletName;
    private Integer serialNo;
    private String state;
}
