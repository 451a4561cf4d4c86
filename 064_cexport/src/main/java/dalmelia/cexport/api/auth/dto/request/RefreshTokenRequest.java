/*
 * Immutable JSON body holding one refresh token, built by Jackson through the constructor.
 */
package dalmelia.cexport.api.auth.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;

@Getter
public class RefreshTokenRequest {

    /**
     * Uses the default validation message, unlike the other request bodies.
     */
    @NotBlank
    private final String refreshToken;

    @JsonCreator
    public RefreshTokenRequest(@JsonProperty("refreshToken") String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
