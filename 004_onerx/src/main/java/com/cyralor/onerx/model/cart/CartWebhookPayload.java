/*
 * Holds the JSON body of a cart webhook message, mapped field by field with Jackson, with getters,
 * setters, equals, hashCode, toString and a builder generated by Lombok.
 */
package com.cyralor.onerx.model.cart;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Because of NON_NULL, any field left null is omitted from the serialized JSON rather than written
 * as null.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(Include.NON_NULL)
public class CartWebhookPayload {

	@JsonProperty("event")
	private String event;

	@JsonProperty("pharmacyOrderId")
	private String pharmacyOrderId;

	@JsonProperty("cartRequestId")
	private String cartRequestId;

	@JsonProperty("status")
	private String status;

	@JsonProperty("pharmacist")
	private String pharmacist;

	@JsonProperty("items")
	private List<CartItem> items;

	@JsonProperty("unavailableItems")
	private List<UnavailableItem> unavailableItems;

	@JsonProperty("patientDetails")
	private RxPatientDetails patientDetails;

	@JsonProperty("doctorDetails")
	private RxDoctorDetails doctorDetails;

	@JsonProperty("rejectionReason")
	private String rejectionReason;

	@JsonProperty("comment")
	private String comment;

	/**
	 * Boxed Long, so an unset time stays null and is dropped from the output instead of being sent
	 * as 0.
	 */
	@JsonProperty("timeMillis")
	private Long timeMillis;

	/**
	 * Each entry pairs an extracted name with a reason. Unlike the outer class it has no builder,
	 * so it is built with its two-argument constructor or setters.
	 */
	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	public static class UnavailableItem {

		@JsonProperty("extractedName")
		private String extractedName;

		@JsonProperty("reason")
		private String reason;
	}
}
