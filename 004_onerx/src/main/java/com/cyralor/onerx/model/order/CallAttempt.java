/*
 * Describes one call attempt as a Lombok data object for Jackson; any field left null is dropped
 * from the JSON output because of the NON_NULL inclusion rule.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CallAttempt {

    /**
     * Boxed Integer, so an unset attempt number stays null and is left out of the JSON.
     */
    @JsonProperty("attemptNumber")
    private Integer attemptNumber;

    @JsonProperty("callDurationSeconds")
    private Integer callDurationSeconds;

    @JsonProperty("callingNumber")
    private String callingNumber;

    @JsonProperty("callFailureReason")
    private String callFailureReason;

    @JsonProperty("communicationChannel")
    private String communicationChannel;
}
