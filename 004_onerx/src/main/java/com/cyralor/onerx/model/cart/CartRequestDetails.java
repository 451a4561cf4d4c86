/*
 * Holds the detail view of a cart request as a Jackson-mapped data object, with Lombok supplying
 * accessors, a builder, and no-argument and all-argument constructors. Under NON_NULL inclusion,
 * null references are left out of the JSON, but the primitive flags and timeout are always
 * written, as false or 0 when unset.
 */
package com.cyralor.onerx.model.cart;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.cyralor.onerx.model.order.Customer;
import com.cyralor.onerx.model.order.Patient;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CartRequestDetails {

    @JsonProperty("summary")
    private CartRequestSummary summary;

    @JsonProperty("rxUrls")
    private List<String> rxUrls;

    @JsonProperty("customer")
    private Customer customer;

    @JsonProperty("patients")
    private List<Patient> patients;

    /**
     * Kept as a raw JSON tree, so its shape is not fixed by a Java type.
     */
    @JsonProperty("extraction")
    private JsonNode extraction;

    @JsonProperty("extractionError")
    private String extractionError;

    @JsonProperty("canRetryExtraction")
    private boolean canRetryExtraction;

    /**
     * Boxed, so it is dropped from output when null, unlike the primitive fields.
     */
    @JsonProperty("rxValidityMonths")
    private Integer rxValidityMonths;

    @JsonProperty("items")
    private List<CartItem> items;

    @JsonProperty("rejectionReason")
    private String rejectionReason;

    @JsonProperty("rejectionComment")
    private String rejectionComment;

    @JsonProperty("canResendWebhook")
    private boolean canResendWebhook;

    @JsonProperty("canProcess")
    private boolean canProcess;

    @JsonProperty("claimTimeoutMillis")
    private long claimTimeoutMillis;
}
