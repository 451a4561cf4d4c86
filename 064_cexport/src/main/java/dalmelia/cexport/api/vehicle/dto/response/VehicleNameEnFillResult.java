/*
 * Per-vehicle outcome of filling in an English vehicle name; the two factories keep ok and nameEn
 * consistent.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "영문 차량명 채우기 결과(차 한 대)")
public record VehicleNameEnFillResult(
        @Schema(description = "차량 ID", example = "1")
        Long id,
        @Schema(description = "저장된 영문 차량명. 실패하면 null", example = "Hyundai Staria")
        String nameEn,
        @Schema(description = "영문명이 저장돼 있으면 true(이미 있던 값 포함)", example = "true")
        boolean ok
) {
    /**
     * Success: nameEn carries the stored name and ok is true.
     */
    public static VehicleNameEnFillResult filled(Long id, String nameEn) {
        return new VehicleNameEnFillResult(id, nameEn, true);
    }

    /**
     * Failure: nameEn is null and ok is false.
     */
    public static VehicleNameEnFillResult failed(Long id) {
        return new VehicleNameEnFillResult(id, null, false);
    }
}
