/*
 * Lists the four states a cart request can take.
 */
package com.cyralor.onerx.model.cart;

public enum CartRequestStatus {
    PENDING,
    CLAIMED,
    CART_CREATED,
    REJECTED
}
