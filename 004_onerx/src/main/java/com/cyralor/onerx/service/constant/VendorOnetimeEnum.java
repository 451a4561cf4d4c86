/*
 * Maps each one-time vendor flag to a dotted code. The flags are reasons for holding or rejecting
 * an order, for rejecting a medicine, and the reject languages list. A cache key is derived from
 * each code, and fromCode turns a stored code back into its constant.
 */
package com.cyralor.onerx.service.constant;

/**
 * Typed enum for one-time vendor flags
 */
public enum VendorOnetimeEnum {

    ORDER_HOLD_REASON("order.hold.reason"),
    
    ORDER_REJECT_REASON("order.reject.reason"),
    
    MEDICINE_REJECT_REASON("medicine.reject.reason"),
    
    REJECT_LANGUAGES_LIST("order.reject.languages"),
    
    ORDER_REJECT_PATIENT("order.reject.patient"),
    
    ORDER_REJECT_PATIENT_SAFETY_CONCERN("order.reject.patient.safety.concerns"),
    
    ORDER_HOLD_PATIENT_DID_NOT_ANSWER("order.hold.patient.did.not.answer"),
    
    ORDER_HOLD_PATIENT_UNREACHABLE("order.hold.patient.unreachable"),
    
    ORDER_HOLD_INVALID_CONTACT_NUMBER("order.hold.invalid.contact.number"),
    
    ORDER_HOLD_CALL_NETWORK_ISSUE("order.hold.call.network.issue"),
    
    ORDER_HOLD_PATIENT_UNAVAILABLE("order.hold.patient.unavailable");

    /**
     * Dotted code that identifies the flag; fromCode matches against it and getCacheKey builds on
     * it.
     */
    private final String code;

    VendorOnetimeEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the cache key for this one flag.
     *
     * @return the cache key for this one flag
     */
    public String getCacheKey() {
        return "@_@" + code;
    }
    
    public String getCode() { return code; }

    /**
     * Scans the constants in declaration order and compares codes ignoring case, so
     * "ORDER.HOLD.REASON" resolves to ORDER_HOLD_REASON. Null or unmatched input returns null
     * rather than throwing.
     */
    public static VendorOnetimeEnum fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (VendorOnetimeEnum value : VendorOnetimeEnum.values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return value;
            }
        }
        return null;
    }
}
