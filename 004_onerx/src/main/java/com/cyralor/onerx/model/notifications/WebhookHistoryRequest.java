/*
 * Carries the filters for a webhook history search on top of the paging and search fields it
 * inherits, and ignores JSON properties it does not know instead of failing.
 */
package com.cyralor.onerx.model.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.search.DataTableSearchRequest;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class WebhookHistoryRequest extends DataTableSearchRequest {

    @JsonProperty("status")
    private String status;

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    @JsonProperty("rxPrxId")
    private String rxPrxId;

    /**
     * Bound from the JSON keys afterMillis and beforeMillis, not the field names; each stays null
     * when its key is absent.
     */
    @JsonProperty("afterMillis")
    public Long afterTimeMillis;

    @JsonProperty("beforeMillis")
    public Long beforeTimeMillis;

    @JsonProperty("creationDateAfter")
    public String creationDateAfter;

    @JsonProperty("creationDateBefore")
    public String creationDateBefore;

    @JsonProperty("eventName")
    private String eventName;

}
