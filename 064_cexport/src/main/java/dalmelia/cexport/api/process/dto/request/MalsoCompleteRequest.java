/*
 * Carries the data for completing a malso: the malso date, the VIN, the key of the stored document
 * and optional vehicle specs. Jackson binds them through the constructor, which stores them
 * unchanged.
 */
package dalmelia.cexport.api.process.dto.request;

import dalmelia.cexport.api.process.dto.response.MalsoVehicleInfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.Getter;

@Getter
@Schema(description = "말소 완료 처리 요청")
public class MalsoCompleteRequest {

    /**
     * The date is the only field with a constraint here; a missing date fails validation.
     */
    @NotNull(message = "말소일은 필수입니다.")
    @Schema(description = "말소 완료일 (OCR 또는 직접 입력)", example = "2026-04-10")
    private final LocalDate malsoDate;

    /**
     * vin and malsoDocKey have no constraints, so either may be null or blank when it reaches the
     * caller.
     */
    @Schema(description = "말소증에서 OCR로 추출한 차대번호 (차량 등록 차대번호와 일치해야 함)", example = "KMHGN41ABPU000001")
    private final String vin;

    @Schema(description = "말소증 파일 S3 키 (OCR 업로드 응답에서 수신한 값)", example = "malso-docs/1/2026/05/uuid.pdf")
    private final String malsoDocKey;

    @Schema(description = "말소증 OCR이 함께 읽은 차량 제원 — 차량의 빈 칸만 채운다. null 이면 아무것도 채우지 않는다.")
    private final MalsoVehicleInfo vehicleInfo;

    @JsonCreator
    public MalsoCompleteRequest(
            @JsonProperty("malsoDate") LocalDate malsoDate,
            @JsonProperty("vin") String vin,
            @JsonProperty("malsoDocKey") String malsoDocKey,
            @JsonProperty("vehicleInfo") MalsoVehicleInfo vehicleInfo
    ) {
        this.malsoDate = malsoDate;
        this.vin = vin;
        this.malsoDocKey = malsoDocKey;
        this.vehicleInfo = vehicleInfo;
    }
}
