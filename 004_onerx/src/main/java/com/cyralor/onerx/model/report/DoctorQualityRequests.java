/*
 * Data-table search request with optional vendor and doctor id filters added on top of the
 * inherited search fields. Unknown JSON keys are ignored during binding.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorQualityRequests extends DataTableSearchRequest {

    private String vendorId;
    private String doctorId;

}
