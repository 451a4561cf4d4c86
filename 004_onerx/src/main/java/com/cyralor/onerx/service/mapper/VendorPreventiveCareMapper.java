/*
 * Turns a vendor preventive care entity into its detail view by copying every property whose name
 * and type match, with no exclusions.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import com.cyralor.onerx.service.entity.VendorPreventiveCareEntity;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(VendorPreventiveCareMapper.BEAN_NAME)
public class VendorPreventiveCareMapper {

    public static final String BEAN_NAME = "vendorPreventiveCareMapper";

    public VendorPreventiveCareDetails toVendorPreventiveCareDetails(VendorPreventiveCareEntity entity) {
        VendorPreventiveCareDetails details = new VendorPreventiveCareDetails();
        BeanUtils.copyProperties(entity, details);
        return details;
    }

}
