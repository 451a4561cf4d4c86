package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class AddVendorRequest {
    private Boolean active;
    private Long createdTimeMillis;
    private String id;
    private String name;
    private String roleName;
    /** A vendor whose configuration the new one starts with (VendorHelperText.REFERENCE_VENDOR); optional. */
    private String referenceVendorId;
}
