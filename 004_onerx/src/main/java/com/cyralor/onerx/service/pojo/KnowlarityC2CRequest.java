/*
 * Holds the fields of an outbound click-to-call request and maps each one to a snake_case JSON key
 * through Jackson, so the agent side travels as agent_number and the customer side as
 * customer_number. Instances come either from the no-argument constructor plus the annotated
 * setters, as Jackson deserialization uses them, or from the nested builder, which ends in the
 * Lombok all-arguments constructor. Both routes give additionalParameters a new empty map when the
 * caller supplies none.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.HashMap;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class KnowlarityC2CRequest {

    @JsonProperty("k_number")
    private String kNumber;

    @JsonProperty("agent_number")
    private String source;

    /**
     * Lombok leaves the customer number out of the object's own toString output.
     */
    @ToString.Exclude
    @JsonProperty("customer_number")
    private String destination;

    @JsonProperty("caller_id")
    private String callerId;

    @JsonProperty("additional_params")
    private HashMap<String, String> additionalParameters;

    /**
     * Returns a new map on each call, so no two requests share one additional-parameters map.
     */
    private static HashMap<String, String> defaultAdditionalParameters() {
        return new HashMap<>(1);
    }

    public static KnowlarityC2CRequestBuilder builder() {
        return new KnowlarityC2CRequestBuilder();
    }

    /**
     * Jackson can build through this constructor, and the map starts empty rather than null, so a
     * payload without additional_params still yields a non-null empty map.
     */
    public KnowlarityC2CRequest() {
        this.additionalParameters = defaultAdditionalParameters();
    }

    @JsonProperty("k_number")
    public void setKNumber(final String knumber) {
        this.kNumber = knumber;
    }

    @JsonProperty("agent_number")
    public void setSource(final String source) {
        this.source = source;
    }

    @JsonProperty("customer_number")
    public void setDestination(final String destination) {
        this.destination = destination;
    }

    @JsonProperty("caller_id")
    public void setCallerId(final String callerId) {
        this.callerId = callerId;
    }

    @JsonProperty("additional_params")
    public void setAdditionalParameters(final HashMap<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public static class KnowlarityC2CRequestBuilder {

        private String kNumber;
        private String source;
        private String destination;
        private String callerId;
        /**
         * Records whether additionalParameters(...) was called at all, so build can tell an
         * explicit value, null included, from no value.
         */
        private boolean additionalParameters$set;
        private HashMap<String, String> additionalParameters$value;

        KnowlarityC2CRequestBuilder() {
        }

        @JsonProperty("k_number")
        public KnowlarityC2CRequestBuilder kNumber(final String kNumber) {
            this.kNumber = kNumber;
            return this;
        }

        @JsonProperty("agent_number")
        public KnowlarityC2CRequestBuilder source(final String source) {
            this.source = source;
            return this;
        }

        @JsonProperty("customer_number")
        public KnowlarityC2CRequestBuilder destination(final String destination) {
            this.destination = destination;
            return this;
        }

        @JsonProperty("caller_id")
        public KnowlarityC2CRequestBuilder callerId(final String callerId) {
            this.callerId = callerId;
            return this;
        }

        @JsonProperty("additional_params")
        public KnowlarityC2CRequestBuilder additionalParameters(final HashMap<String, String> additionalParameters) {
            this.additionalParameters$value = additionalParameters;
            this.additionalParameters$set = true;
            return this;
        }

        /**
         * Uses the supplied map only when its setter ran: for example builder().kNumber(k).build()
         * gets a fresh empty map, while builder().additionalParameters(null).build() keeps null
         * because the flag is true.
         */
        public KnowlarityC2CRequest build() {
            HashMap<String, String> additionalParameters$value = this.additionalParameters$value;
            final String KNumber = this.kNumber;
            if (!this.additionalParameters$set) {
                additionalParameters$value = KnowlarityC2CRequest.defaultAdditionalParameters();
            }
            // Arguments follow the field declaration order that the Lombok constructor expects:
            // kNumber, source, destination, callerId, then the map.
            return new KnowlarityC2CRequest(KNumber,this.source,this.destination,this.callerId, additionalParameters$value);
        }

        @Override
        public String toString() {
            return "KnowlarityC2CRequest.KnowlarityC2CRequestBuilder(kNumber=" + this.kNumber + ", source=" + this.source
                    + ", destination=" + this.destination + ", callerId=" + this.callerId
                    + ", additionalParameters$value=" + this.additionalParameters$value + ")";
        }
    }

}
