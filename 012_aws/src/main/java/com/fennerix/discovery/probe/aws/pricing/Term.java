/*
 * One offer term of a product, mapping dimension keys to PriceDimension. optimize compacts the map
 * and each dimension after parsing.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Term {

    public String offerTermCode;
    public String sku;
    public Map<String, PriceDimension> priceDimensions;

    /**
     * Save memory through replacing with new HashMap if necessary.
     */
    public void optimize() {
        if (priceDimensions instanceof LinkedHashMap) {
            priceDimensions = new HashMap<>(priceDimensions);
        }
        // Each dimension is compacted first, so a single-entry result still holds compacted
        // dimensions.
        if (priceDimensions != null) {
            priceDimensions.values().forEach(priceDimension -> priceDimension.optimize());
        }
        // A one-entry map becomes an immutable singletonMap, so any later put into priceDimensions
        // would throw.
        if (priceDimensions != null && priceDimensions.size() == 1) {
            Map.Entry<String, PriceDimension> entry = priceDimensions.entrySet().iterator().next();
            priceDimensions = Collections.singletonMap(entry.getKey(), entry.getValue());
        }
    }
}
