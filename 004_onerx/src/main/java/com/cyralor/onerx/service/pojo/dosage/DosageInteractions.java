/*
 * Groups six free-text strings, one each for alcohol, pregnancy, lactation, driving, kidney and
 * liver, into a JSON-mapped object with Lombok accessors, a builder and constructors.
 */
package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DosageInteractions {

    @JsonProperty("alcohol")
    private String alcohol;

    @JsonProperty("pregnancy")
    private String pregnancy;

    @JsonProperty("lactation")
    private String lactation;

    @JsonProperty("driving")
    private String driving;

    @JsonProperty("kidney")
    private String kidney;

    @JsonProperty("liver")
    private String liver;
}
