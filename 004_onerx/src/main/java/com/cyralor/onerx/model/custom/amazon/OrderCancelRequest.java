/*
 * Models a cancellation request read from JSON: a nested MessageIdentifiers object, a reason
 * string and a numeric timestamp, with unknown keys ignored.
 */
package com.cyralor.onerx.model.custom.amazon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class OrderCancelRequest {

    @JsonProperty("messageIdentifiers")
    private MessageIdentifiers messageIdentifiers;

    @JsonProperty("cancellationReason")
    private String cancellationReason;

    /**
     * Boxed Long, so an absent key leaves null; unboxing it without a null check throws
     * NullPointerException.
     */
    @JsonProperty("cancellationTimeStamp")
    private Long cancellationTimeStamp;

}
