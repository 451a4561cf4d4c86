package com.cyralor.onerx.service.component.cart;

import com.cyralor.onerx.service.component.CommonUtilityComponent;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Resolves the pool a cart request lands on: the vendor's dedicated pharmacist pool for vendors
 * that have one turned on, otherwise OneRx's own Liquid pool.
 */
@Component(CartPoolComponent.BEAN_NAME)
public class CartPoolComponent {

    public static final String BEAN_NAME = "cartPoolComponent";

    // pool used for vendors without a dedicated pharmacist pool
    @Value("${onerx.lequid.pool.vendor.id:onerx}")
    private String liquidPoolId;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    /** The pool id for the given vendor: its own if it has a dedicated pool, otherwise the shared one. */
    public String poolFor(final String vendorId) {
        // When the flag is on, the vendor id itself serves as the pool id; otherwise the
        // configured id, "onerx" by default.
        return hasDedicatedPool(vendorId) ? vendorId : liquidPoolId;
    }

    private boolean hasDedicatedPool(final String vendorId) {
        // An unset property counts as false, so the vendor gets the shared pool.
        return commonUtilityComponent.getVendorBooleanPropertyOrDefault(vendorId,
                "@_@has.dedicated.pharmacist.pool", false);
    }

}
