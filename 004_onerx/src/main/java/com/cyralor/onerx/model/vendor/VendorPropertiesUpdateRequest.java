/*
 * A list of property entries to update for one vendor id.
 */
package com.cyralor.onerx.model.vendor;

import com.cyralor.onerx.service.pojo.VendorProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VendorPropertiesUpdateRequest {
    private String vendorId;
    private List<VendorProperties> properties;
}
