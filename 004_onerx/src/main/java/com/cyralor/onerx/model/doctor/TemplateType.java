/*
 * Holds the prescription visual template name as JSON, leaving it out when null, with Lombok
 * generating the accessors, builder and constructors.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class TemplateType {

	@JsonProperty("prescriptionVisualTemplate")	
	private String prescriptionVisualTemplate;
	
	
	 
	 
	
	
}
