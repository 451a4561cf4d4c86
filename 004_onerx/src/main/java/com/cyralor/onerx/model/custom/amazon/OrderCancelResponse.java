/*
 * Models a cancellation reply written to JSON, carrying a MessageIdentifiers object, a status
 * string, an acknowledgement timestamp and an error message.
 */
package com.cyralor.onerx.model.custom.amazon;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Null fields are left out of the written JSON, so a reply built without errorMessage has no
 * errorMessage key at all.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class OrderCancelResponse {

    @JsonProperty("messageIdentifiers")
    private MessageIdentifiers messageIdentifiers;

    @JsonProperty("cancellationStatus")
    private String cancellationStatus;

    /**
     * Boxed Long, so an unset timestamp is null and omitted.
     */
    @JsonProperty("acknowledgementTimeStamp")
    private Long acknowledgementTimeStamp;

    @JsonProperty("errorMessage")
    private String errorMessage;

}
