/*
 * A named value tied to a vendor id, with an Integer sequence.
 */
package com.cyralor.onerx.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VendorOneTime {
    private String name;
    private Integer sequence;
    private String value;
    private String vendorId;
    /**
     * Takes vendorId first and sequence last, unlike the field order, so callers must pass
     * arguments in this order.
     */
    public VendorOneTime(String vendorId, String name, String value, Integer sequence) {
        this.vendorId = vendorId;
        this.name = name;
        this.value = value;
        this.sequence = sequence;
    }
}
