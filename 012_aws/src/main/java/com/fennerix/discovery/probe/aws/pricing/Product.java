/*
 * JSON-bound product entry that exposes its sku and the three attributes used to match instances.
 * Each attribute accessor returns null when attributes is absent.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    public String sku;
    public ProductAttributes attributes;

    public String sku() {
        return sku;
    }

    public String instanceType() {
        return attributes != null ? attributes.instanceType : null;
    }

    public String operation() {
        return attributes != null ? attributes.operation : null;
    }

    public String capacityStatus() {
        return attributes != null ? attributes.capacitystatus : null;
    }
}
