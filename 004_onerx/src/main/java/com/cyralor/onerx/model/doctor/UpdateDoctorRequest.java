/*
 * Adds a remote doctor id to the fields inherited from CreateDoctorRequest.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class UpdateDoctorRequest extends CreateDoctorRequest {

	/**
	 * Jackson ignores this field in both directions, so it must be set in code and never comes
	 * from the request body.
	 */
	@JsonIgnore
	private String remoteDoctorId;
}
