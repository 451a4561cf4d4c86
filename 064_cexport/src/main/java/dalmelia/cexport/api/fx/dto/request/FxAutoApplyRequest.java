/*
 * Carries one on/off switch from a JSON body, built by Jackson through the annotated constructor.
 */
package dalmelia.cexport.api.fx.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Getter;

@Getter
public class FxAutoApplyRequest {

    @Schema(description = "true = 자동 입력 켜기, false = 끄기", example = "false")
    @NotNull(message = "켜기·끄기 값을 보내 주세요.")
    private final Boolean enabled;

    @JsonCreator
    public FxAutoApplyRequest(@JsonProperty("enabled") Boolean enabled) {
        this.enabled = enabled;
    }
}
