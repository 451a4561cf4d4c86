/*
 * Wraps a list of VendorOneTime records; Lombok supplies a builder alongside both constructors.
 */
package com.cyralor.onerx.service.pojo;

import com.cyralor.onerx.model.VendorOneTime;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VendorOneTimeList {

    /**
     * Stays null until set, since it has no initializer.
     */
    private List<VendorOneTime> vendorOneTimes;

}
