/*
 * Response pairing a vehicle ID with its stored English name, documented for the OpenAPI schema
 * through Swagger annotations.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "영문 차량명 번역 결과")
public record VehicleNameEnResponse(
        @Schema(description = "차량 ID", example = "1")
        Long id,
        @Schema(description = "저장된 영문 차량명", example = "Hyundai Staria")
        String nameEn
) {
}
