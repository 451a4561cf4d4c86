/*
 * Result of the check run before a vehicle is deleted. It lists the vehicles that already have a
 * customs declaration request on record, each by its id and a display label.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "차량 삭제 전 확인 결과")
public record VehicleDeleteCheckResponse(
        @Schema(description = "관세사에 신고 신청을 보낸 차(신청 기록이 있는 차)")
        List<SentVehicle> customsSent
) {
    @Schema(description = "관세사에 신고 신청을 보낸 차 하나")
    public record SentVehicle(
            @Schema(description = "차량 ID", example = "1")
            Long id,
            @Schema(description = "차량번호(없으면 차대번호)", example = "12가3456")
            String label
    ) {}
}
