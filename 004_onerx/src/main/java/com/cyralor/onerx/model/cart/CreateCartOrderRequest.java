/*
 * Carries the JSON body that asks for a new cart order. Swagger annotations describe its fields
 * for the API docs. Unknown properties are ignored when reading, so extra fields sent by a caller
 * do not fail deserialization.
 */
package com.cyralor.onerx.model.cart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.order.Customer;
import com.cyralor.onerx.model.order.Patient;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

/**
 * The required flags below only mark fields in the generated docs; nothing in this class checks
 * them.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class CreateCartOrderRequest {

	@JsonProperty("pharmacyOrderId")
	@ApiModelProperty(required = true, notes = "The vendor's order id; a repeat returns the same request.")
	private String pharmacyOrderId;

	@JsonProperty("customer")
	private Customer customer;

	@JsonProperty("patients")
	@ApiModelProperty(required = true)
	private List<Patient> patients;

	/**
	 * Excluded from Lombok's toString, so logging a request does not print these URLs.
	 */
	@JsonProperty("documentLinks")
	@ApiModelProperty(required = true, notes = "1 to 5 http(s) URLs of the prescription files.")
	@ToString.Exclude
	private List<String> documentLinks;

	/**
	 * Kept as a String, and the 6-digit rule is not checked here.
	 */
	@JsonProperty("pincode")
	@ApiModelProperty(notes = "Optional 6-digit delivery pincode. When given, the vendor's medicine search is "
			+ "limited to what it can supply there.")
	private String pincode;
}
