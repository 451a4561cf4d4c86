/*
 * Holds a vehicle cancellation request as an immutable value that Jackson builds through the
 * annotated constructor. Every field may be omitted, and an omitted one stays null.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;

/**
 * 차량 취소 요청. 환불 정보는 선택 사항.
 */
@Getter
public class VehicleCancelRequest {

    @Schema(description = "환불 금액 (선택). 없으면 차량만 취소하고 환불은 나중에 경비로 붙일 수 있음",
            example = "32500000")
    private final BigDecimal refundAmount;

    /**
     * Jackson binds this from a date string; this class applies no default when it is absent.
     */
    @Schema(description = "환불 입금일 (선택, 미지정 시 오늘)", example = "2026-07-23")
    private final LocalDate refundDate;

    @Schema(description = "환불 입금 은행 (선택)", example = "국민은행")
    private final String refundBank;

    @Schema(description = "취소 사유 (선택)")
    private final String reason;

    /**
     * Each parameter binds by its JSON property name, so any property not sent arrives as null.
     */
    @JsonCreator
    public VehicleCancelRequest(
            @JsonProperty("refundAmount") BigDecimal refundAmount,
            @JsonProperty("refundDate")   LocalDate refundDate,
            @JsonProperty("refundBank")   String refundBank,
            @JsonProperty("reason")       String reason) {
        this.refundAmount = refundAmount;
        this.refundDate   = refundDate;
        this.refundBank   = refundBank;
        this.reason       = reason;
    }
}
