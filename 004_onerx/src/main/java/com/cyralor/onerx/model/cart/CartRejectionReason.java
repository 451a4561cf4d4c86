package com.cyralor.onerx.model.cart;

/**
 * Why a pharmacist rejects a cart request.
 */
public enum CartRejectionReason {
    INVALID_PRESCRIPTION, PRESCRIPTION_EXPIRED, MEDICINE_NOT_PRESCRIBED, ILLEGIBLE_PRESCRIPTION, OTHER
}
