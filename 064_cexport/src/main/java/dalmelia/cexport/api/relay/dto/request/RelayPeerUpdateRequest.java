/*
 * JSON body for updating a peer. No field is required: a null displayName or licenseKey passes
 * validation, because @Size checks only non-null values.
 */
package dalmelia.cexport.api.relay.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class RelayPeerUpdateRequest {

    @Size(max = 100)
    private final String displayName;

    @Size(max = 40)
    private final String licenseKey;

    /**
     * A primitive, so a request that omits "active" gets false and the peer is saved as inactive.
     */
    private final boolean active;

    @JsonCreator
    public RelayPeerUpdateRequest(
            @JsonProperty("displayName") String displayName,
            @JsonProperty("licenseKey") String licenseKey,
            @JsonProperty("active") boolean active
    ) {
        this.displayName = displayName;
        this.licenseKey = licenseKey;
        this.active = active;
    }
}
