package com.cyralor.onerx.service.constant;

/***
 * Enum for cancellation reasons for order
 */
public enum OrderCancellationReasonEnum {
	/**
	 * Lookups match this reason text, not the constant name. Rewording a reason stops older stored
	 * or received text from matching.
	 */
	CANCELLED_DUE_TO_DOCTOR_UNAVILABILITY("Doctors are unavailable to serve the order"),
	CANCELLED_BY_VENDOR("Order canceled by vendor."), 
	CANCELLED_AS_ORDER_NOT_CLOSED_BY_DOCTOR("Assigned doctor unable to close the order in time."),
	PATIENT_WANTS_TO_CANCEL_THE_ORDER("Patient wants to cancel the order"), 
	CANCELLED_DUE_TO_HOLD_THRESHOLD("Call not answered"),
	CANCELLED_DUE_TO_CALL_LATER_LIMIT("Patient rescheduled the call too many times");

	/** Human-readable cancellation reason. */
	private final String reason;

	OrderCancellationReasonEnum(final String reason) {
		this.reason = reason;
	}

	public String getReason() { return reason; }

	/**
	 * Maps a cancellation reason (the {@link #getReason() reason} text, not the
	 * enum name) back to the enum constant name.
	 *
	 * @param vendorCancellationReason reason text, matched case-insensitively
	 * @return the enum constant name, or null when the reason does not match any constant
	 */
	public static String getNameFromReason(final String vendorCancellationReason) {
		if (vendorCancellationReason == null) {
			return null;
		}
		// The first reason to match wins, ignoring case, so reason texts must stay distinct. Text
		// with no match gives null, just as null input does.
		for (OrderCancellationReasonEnum value : OrderCancellationReasonEnum.values()) {
			if (value.getReason().equalsIgnoreCase(vendorCancellationReason)) {
				return value.name();
			}
		}
		return null;
	}
}
