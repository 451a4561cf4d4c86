/*
 * Holds the shared string codes and the one numeric setting used across the chemist module:
 * chemist and consultation statuses, wallet transaction types, and the OTP purpose, verification
 * mode, delivery channel and token lifetime.
 */
package com.cyralor.onerx.service.chemist.constant;

public final class ChemistConstants {

    /**
     * The private constructor keeps the class from being instantiated, so the values are read only
     * through the static fields.
     */
    private ChemistConstants() {
    }

    // Chemist status
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_INACTIVE = "INACTIVE";

    // Consultation status
    public static final String CONSULT_INITIATED = "INITIATED";
    public static final String CONSULT_ORDER_CREATED = "ORDER_CREATED";
    public static final String CONSULT_IN_PROGRESS = "IN_PROGRESS";
    public static final String CONSULT_COMPLETED = "COMPLETED";
    public static final String CONSULT_CANCELLED = "CANCELLED";
    public static final String CONSULT_REJECTED = "REJECTED";
    public static final String CONSULT_FAILED = "FAILED";

    // Wallet transaction type
    public static final String TXN_CREDIT = "CREDIT";
    public static final String TXN_DEBIT = "DEBIT";
    public static final String TXN_REFUND = "REFUND";
    public static final String TXN_TOPUP = "TOPUP";
    public static final String TXN_MANUAL = "MANUAL";

    // OTP
    public static final String OTP_PURPOSE_CHEMIST_CUSTOMER = "CHEMIST_CUSTOMER";
    /**
     * 10 * 60 * 1000 gives 600,000 milliseconds; the L suffix makes the result a long.
     */
    public static final long OTP_TOKEN_TTL_MILLIS = 10 * 60 * 1000L; // 10 minutes

    // OTP verification mode
    public static final String OTP_MODE_PATIENT = "PATIENT";
    public static final String OTP_MODE_CHEMIST = "CHEMIST";

    // OTP delivery channel
    public static final String OTP_CHANNEL_SMS = "SMS";
    public static final String OTP_CHANNEL_WHATSAPP = "WHATSAPP";
}
