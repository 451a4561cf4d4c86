/*
 * Request body for analytics queries, bound from JSON by Jackson on top of the inherited
 * data-table search fields; unknown JSON keys are ignored rather than rejected, and public fields
 * are bound alongside private ones through their accessors.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.search.DataTableSearchRequest;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Equality and hash code compare only the fields declared here, so two filters that differ only in
 * inherited search or paging fields count as equal.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class AnalyticsFilter extends DataTableSearchRequest {
    @JsonProperty(value = "vendorId")
    private String vendorId;

    @JsonProperty(value = "vendorIds")
    private List<String> vendorIds;

    @JsonProperty(value = "pharmacyId")
    private String pharmacyId;

    /**
     * Defaults to false when the JSON omits the key, but an explicit JSON null or a null passed to
     * the all-args constructor leaves it null.
     */
    @JsonProperty(value = "isAsync")
    private Boolean isAsync = false;

    @JsonProperty(value = "isExport")
    private Boolean isExport = false;

    @JsonProperty(value = "type")
    private String  type;

    @JsonProperty(value = "duration")
    private Integer duration;

    @JsonProperty(value = "status")
    public String status;

    @JsonProperty(value = "statuses")
    public String[] statuses;

    /**
     * Clients must send the short keys aftMillis and befMillis, not the field names.
     */
    @JsonProperty(value = "aftMillis")
    public Long  afterTimeMillis;

    @JsonProperty(value = "befMillis")
    public Long beforeTimeMillis;

    @JsonProperty(value = "creationDateAfter")
    public String creationDateAfter;

    @JsonProperty(value = "creationDateBefore")
    public String creationDateBefore;

    // Only the identifying and paging-independent fields are printed
    @Override
    public String toString() {
        // status, statuses, isExport and the time and date bounds never appear in this text.
        return "AnalyticsFilter(vendorId=" + getVendorId() + ", vendorIds=" + getVendorIds() + ", pharmacyId="
                + getPharmacyId() + ", isAsync=" + getIsAsync() + ", type=" + getType() + ", duration=" + getDuration()
                + ")";
    }
}
