/*
 * Wraps a list of click-to-call configuration entries in one object.
 */
package com.cyralor.onerx.service.pojo;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VendorClickToCallConfigurations {

    /**
     * Starts as an empty list under the no-argument constructor, not null.
     */
    private List<VendorClickToCallConfigurationDetails> callConfigs = new ArrayList<>();

}
