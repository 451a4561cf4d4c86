/*
 * JSON body for registering a peer, bound by Jackson through the annotated constructor and checked
 * by @Valid in the controller before the service runs. customsAgent and licenseKey must be
 * non-blank, while displayName may be null and is only limited in length.
 */
package dalmelia.cexport.api.relay.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class RelayPeerCreateRequest {

    @NotBlank(message = "관세사 이름을 입력해 주세요.")
    @Size(max = 100)
    private final String customsAgent;

    @Size(max = 100)
    private final String displayName;

    /**
     * The 40-character limit is checked before the key is sent on to the service.
     */
    @NotBlank(message = "라이선스 키를 입력해 주세요.")
    @Size(max = 40)
    private final String licenseKey;

    @JsonCreator
    public RelayPeerCreateRequest(
            @JsonProperty("customsAgent") String customsAgent,
            @JsonProperty("displayName") String displayName,
            @JsonProperty("licenseKey") String licenseKey
    ) {
        this.customsAgent = customsAgent;
        this.displayName = displayName;
        this.licenseKey = licenseKey;
    }
}
