/*
 * One named property of a vendor: a record id, the vendor id, and the property's name and value,
 * all strings.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VendorProperties {
    private String id;
    private String vendorId;
    private String propertyName;
    private String propertyValue;
}
