/*
 * Carries the vehicle ids chosen from the certificate list for a ship date lookup. Validation
 * limits how many ids one request may hold.
 */
package dalmelia.cexport.api.process.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

@Getter
@Schema(description = "선적일 조회 요청 — 신고필증 목록에서 고른 차량들")
public class ShipDateLookupRequest {

    /** 한 번에 조회할 수 있는 최대 차량 수. */
    public static final int MAX_VEHICLES = 20;

    @NotEmpty(message = "조회할 차량을 골라 주세요.")
    @Size(max = MAX_VEHICLES, message = "한 번에 " + MAX_VEHICLES + "대까지 조회할 수 있습니다.")
    @Schema(description = "차량 id 목록(최대 20대)", example = "[101, 102]")
    private final List<Long> vehicleIds;

    @JsonCreator
    public ShipDateLookupRequest(
            @JsonProperty("vehicleIds") List<Long> vehicleIds
    ) {
        this.vehicleIds = vehicleIds;
    }
}
