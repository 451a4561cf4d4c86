/*
 * Lists the three states of extracting a cart: pending, done or failed.
 */
package com.cyralor.onerx.model.cart;

public enum CartExtractionStatus {
    PENDING, DONE, FAILED;
}
