/*
 * Holds one medicine row of a search result, linking its name, composition and quantity to its
 * prescription and order ids.
 */
package com.cyralor.onerx.model.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The NON_NULL rule leaves any field the builder did not set out of the JSON, instead of writing
 * it as null.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchMedicineResponse {
	@JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("medicineName")
    private String medicineName;

    @JsonProperty("composition")
    private String composition;

    @JsonProperty("quantity")
    private Integer quantity;
    
    @JsonProperty("orderDate")
    private String orderDate; 
    
    @JsonProperty("orderId")
    private String orderId;
}
