/*
 * Root of a parsed EC2 price list, holding products and their terms. PricingManager finds a
 * product by its attributes with getProduct, then resolves its hourly on-demand dimension by sku
 * through hourlyOnDemand.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceList {

    /**
     * Fixed codes appended to the sku to build the term key and the dimension key.
     */
    private static final String ONDEMAND_OFFER_TERM_CODE = "JRTCKXETXF";
    private static final String HOURLY_RATE_PRICEDIMENSION = "6YS6EN2CT7";

    public Map<String, Product> products;
    public Terms terms;

    /**
     * Save memory through replacing with new HashMap if necessary.
     */
    public void optimize() {
        if (products instanceof LinkedHashMap) {
            products = new HashMap<>(products);
        }
        if (terms != null) {
            terms.optimize();
        }
    }

    /**
     * Builds the key sku + "." + ONDEMAND_OFFER_TERM_CODE, then appends "." +
     * HOURLY_RATE_PRICEDIMENSION. For sku "ABC" that gives "ABC.<term code>", then "ABC.<term
     * code>.<dimension code>". A missing level at any step yields null.
     */
    public PriceDimension hourlyOnDemand(String sku) {
        if (terms != null && terms.onDemand != null) {
            Map<String, Term> terms = this.terms.onDemand.get(sku);
            if (terms != null) {
                StringBuilder builder = new StringBuilder(sku);
                builder.append(".").append(ONDEMAND_OFFER_TERM_CODE);
                Term term = terms.get(builder.toString());
                if (term != null && term.priceDimensions != null) {
                    builder.append(".").append(HOURLY_RATE_PRICEDIMENSION);
                    return term.priceDimensions.get(builder.toString());
                }
            }
        }
        return null;
    }

    public Product getProduct(String instanceType, String usageOperation, PricingManager.CapacityStatus capacityStatus) {
        // Linear scan that returns the first product whose three attributes all match.
        // capacityStatus is compared by its enum name, and the loop throws if products is null.
        for (Map.Entry<String, Product> productEntry : products.entrySet()) {
            Product product = productEntry.getValue();
            if (Objects.equals(instanceType, product.instanceType())
                && Objects.equals(usageOperation, product.operation())
                && Objects.equals(capacityStatus.toString(), product.capacityStatus())) {
                return product;
            }
        }
        return null;
    }
}
