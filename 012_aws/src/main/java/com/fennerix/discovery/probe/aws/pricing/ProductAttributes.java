/*
 * Fields bound by name from a product's JSON attributes; capacitystatus is spelled to match its
 * JSON key.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAttributes {

    public String instanceType;
    public String operation;
    public String capacitystatus;
}
