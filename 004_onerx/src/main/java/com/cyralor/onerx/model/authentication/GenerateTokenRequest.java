/*
 * Carries an API key read from JSON; unknown properties are ignored rather than failing the
 * binding.
 */
package com.cyralor.onerx.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateTokenRequest {
    /**
     * Bound to the JSON key User, not apiKey.
     */
    @JsonProperty("User")
    private String apiKey;
}
