/*
 * Immutable request body for creating a shipper, bound by Jackson through the @JsonCreator
 * constructor and checked by Bean Validation. type, name and address must be non-blank, email must
 * be well-formed when present, and all other fields are optional and may be null.
 */
package dalmelia.cexport.api.shipper.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
public class ShipperCreateRequest {

	@NotBlank
	private final String type;

	@NotBlank
	private final String name;

	private final String nameEn;

	private final String businessNo;

	private final String ceoName;

	@NotBlank
	private final String address;

	private final String addressEn;

	private final String phone;

	@Email
	private final String email;

	private final String fax;

	/**
	 * No constraint is declared, so a null, zero or negative fee passes validation in this class.
	 */
	private final BigDecimal consignmentFee;

	private final String consignmentBank;

	@JsonCreator
	public ShipperCreateRequest(
		@JsonProperty("type") String type,
		@JsonProperty("name") String name,
		@JsonProperty("nameEn") String nameEn,
		@JsonProperty("businessNo") String businessNo,
		@JsonProperty("ceoName") String ceoName,
		@JsonProperty("address") String address,
		@JsonProperty("addressEn") String addressEn,
		@JsonProperty("phone") String phone,
		@JsonProperty("email") String email,
		@JsonProperty("fax") String fax,
		@JsonProperty("consignmentFee") BigDecimal consignmentFee,
		@JsonProperty("consignmentBank") String consignmentBank
	) {
		this.type = type;
		this.name = name;
		this.nameEn = nameEn;
		this.businessNo = businessNo;
		this.ceoName = ceoName;
		this.address = address;
		this.addressEn = addressEn;
		this.phone = phone;
		this.email = email;
		this.fax = fax;
		this.consignmentFee = consignmentFee;
		this.consignmentBank = consignmentBank;
	}
}
