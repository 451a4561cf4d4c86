/*
 * Holds the new display order of document items as a list of IDs, which Jackson supplies through
 * the constructor.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;

@Getter
public class VehicleDocTypeOrderRequest {

    @Schema(description = "새 순서의 서류 항목 ID 목록")
    @NotNull(message = "순서를 보내 주세요.")
    private final List<Long> ids;

    @JsonCreator
    public VehicleDocTypeOrderRequest(@JsonProperty("ids") List<Long> ids) {
        this.ids = ids;
    }
}
