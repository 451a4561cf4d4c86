/*
 * Immutable request body for updating a shipper, bound by Jackson through the @JsonCreator
 * constructor and checked by Bean Validation. Unlike the create request it carries no type or
 * businessNo, requires ceoName as well as name and address, and adds two Boolean flags.
 */
package dalmelia.cexport.api.shipper.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
public class ShipperUpdateRequest {

	@NotBlank
	private final String name;

	private final String nameEn;

	@NotBlank
	private final String ceoName;

	@NotBlank
	private final String address;

	private final String addressEn;

	private final String phone;

	@Email
	private final String email;

	private final String fax;

	private final BigDecimal consignmentFee;

	private final String consignmentBank;

	/**
	 * Boxed Boolean, so an omitted property arrives as null and stays distinct from an explicit
	 * false.
	 */
	private final Boolean applyConsignmentFeeToBlankVehicles;

	private final Boolean consignmentIncluded;

	@JsonCreator
	public ShipperUpdateRequest(
		@JsonProperty("name") String name,
		@JsonProperty("nameEn") String nameEn,
		@JsonProperty("ceoName") String ceoName,
		@JsonProperty("address") String address,
		@JsonProperty("addressEn") String addressEn,
		@JsonProperty("phone") String phone,
		@JsonProperty("email") String email,
		@JsonProperty("fax") String fax,
		@JsonProperty("consignmentFee") BigDecimal consignmentFee,
		@JsonProperty("consignmentBank") String consignmentBank,
		@JsonProperty("applyConsignmentFeeToBlankVehicles") Boolean applyConsignmentFeeToBlankVehicles,
		@JsonProperty("consignmentIncluded") Boolean consignmentIncluded
	) {
		this.name = name;
		this.nameEn = nameEn;
		this.ceoName = ceoName;
		this.address = address;
		this.addressEn = addressEn;
		this.phone = phone;
		this.email = email;
		this.fax = fax;
		this.consignmentFee = consignmentFee;
		this.consignmentBank = consignmentBank;
		this.applyConsignmentFeeToBlankVehicles = applyConsignmentFeeToBlankVehicles;
		this.consignmentIncluded = consignmentIncluded;
	}
}
