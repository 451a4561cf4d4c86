/*
 * A preventive care item for a vendor: name, category and frequency, with a gender and a minimum
 * and maximum age.
 */
package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VendorPreventiveCareDetails {
    private Integer id;
    private String vendorId;
    private String name;
    private String category;
    private String frequency;
    private String gender;
    private Integer minAge;
    private Integer maxAge;
}
