/*
 * Term sets of a price list. Only the on-demand set is read, and optimize passes down to every
 * Term in it.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Terms {

    /**
     * Keyed by sku and then by term key, the way hourlyOnDemand reads it.
     */
    @JsonProperty(value = "OnDemand")
    public Map<String, Map<String, Term>> onDemand;

    /**
     * Save memory through replacing with new HashMap if necessary.
     */
    public void optimize() {
        if (onDemand != null) {
            onDemand.values().forEach(terms -> {
                terms.values().forEach(term -> term.optimize());
            });
        }
    }
}
