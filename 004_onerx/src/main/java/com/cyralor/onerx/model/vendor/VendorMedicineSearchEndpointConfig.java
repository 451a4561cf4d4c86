/*
 * A vendor's medicine search endpoint; equality and hash code include the parent's endpoint and
 * headers.
 */
package com.cyralor.onerx.model.vendor;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class VendorMedicineSearchEndpointConfig extends SearchEndpointConfig {
    private String endPoint;
}
