/*
 * Holds one pricing dimension read from JSON, with prices kept as strings per currency code.
 * getPrice parses a price on demand, and optimize shrinks the map.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceDimension {

    public String rateCode;
    public String unit;
    public Map<String, String> pricePerUnit;

    /**
     * Returns null when the map is missing, the currency is missing, or the price string fails to
     * parse. The currency lookup is exact, so callers must match the case of the key.
     */
    public Double getPrice(String currency) {
        if (pricePerUnit != null) {
            try {
                String price = pricePerUnit.get(currency);
                if (price == null) {
                    return null;
                }
                return Double.parseDouble(price);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Save memory through replacing with singletonMap if only one currency is provided.
     */
    public void optimize() {
        // A LinkedHashMap is first copied into a plain HashMap, which keeps the entries but not
        // their order.
        if (pricePerUnit instanceof LinkedHashMap) {
            pricePerUnit = new HashMap<>(pricePerUnit);
        }
        if (pricePerUnit != null && pricePerUnit.size() == 1) {
            Map.Entry<String, String> entry = pricePerUnit.entrySet().iterator().next();
            pricePerUnit = Collections.singletonMap(entry.getKey(), entry.getValue());
        }
    }
}
