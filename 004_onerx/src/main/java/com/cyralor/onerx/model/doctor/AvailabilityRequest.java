/*
 * Request body holding an action string plus a break length, break reason and prescription id, any
 * of which may be null; Jackson skips unknown fields on input and omits null ones on output.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvailabilityRequest {
    @JsonProperty("action")
    private String action;
    /**
     * Boxed, so an omitted break length stays null instead of zero.
     */
    @JsonProperty("breakTimeInMinutes")
    private Integer breakTimeInMinutes;
    @JsonProperty("breakReason")
    private String breakReason;
    @JsonProperty("prescriptionId")
    private String prescriptionId;
}
