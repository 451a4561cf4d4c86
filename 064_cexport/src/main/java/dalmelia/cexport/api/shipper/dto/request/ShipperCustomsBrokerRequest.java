/*
 * Request body carrying one broker key value of at most 100 characters; @Size accepts null, so the
 * field may be absent.
 */
package dalmelia.cexport.api.shipper.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class ShipperCustomsBrokerRequest {

	@Size(max = 100)
	private final String brokerKeyValue;

	@JsonCreator
	public ShipperCustomsBrokerRequest(@JsonProperty("brokerKeyValue") String brokerKeyValue) {
		this.brokerKeyValue = brokerKeyValue;
	}
}
