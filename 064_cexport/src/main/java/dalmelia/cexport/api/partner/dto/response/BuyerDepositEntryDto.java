/*
 * Turns one deposit ledger entry into a response line with a won equivalent and a vehicle label.
 * The caller resolves the label and passes it in, because the entry supplies only the vehicle id.
 * The two-argument factory forwards to the three-argument one, so both end in the same constructor
 * call.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.BuyerDepositEntry;
import dalmelia.cexport.domain.partner.BuyerDepositEntryType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

@Schema(description = "디파짓 기록 한 줄 (입금·사용·환불)")
public record BuyerDepositEntryDto(
        Long id,
        @Schema(description = "DEPOSIT(입금) | USE(사용) | REFUND(환불)") BuyerDepositEntryType type,
        @Schema(description = "날짜 — 입금일·환불일, 사용은 사용 금액을 정한 날") LocalDate date,
        @Schema(description = "통화", example = "EUR") String currency,
        @Schema(description = "금액 (원통화, 항상 양수 — 종류로 더하고 뺀다)") BigDecimal amount,
        @Schema(description = "적용 환율 — 원화는 1, 외화인데 모르면 null. 사용은 그 차의 지금 매출 환율", nullable = true) BigDecimal fxRate,
        @Schema(description = "원화 환산 — 외화인데 환율이 없으면 null", nullable = true) BigDecimal amountKrw,
        @Schema(description = "대상 차량 ID — 사용만", nullable = true) Long vehicleId,
        @Schema(description = "대상 차량 (차량번호 차명) — 사용만. 차가 지워졌으면 null", nullable = true) String vehicleLabel,
        @Schema(description = "통장 이름 — 입금·환불만(선택)", nullable = true) String bank,
        @Schema(description = "메모", nullable = true) String memo,
        @Schema(description = "기록한 사람 (로그인 이메일)", nullable = true) String createdBy,
        @Schema(description = "기록한 때") LocalDateTime createdAt) {

    /** 기록에 저장된 환율로 원화 환산합니다. */
    public static BuyerDepositEntryDto from(BuyerDepositEntry entry, String vehicleLabel) {
        // Passing the entry's own rate on means the rate shown and the won amount beside it come
        // from the same number.
        return from(entry, vehicleLabel, entry.getFxRate());
    }

    /** 주어진 환율로 원화 환산합니다. */
    public static BuyerDepositEntryDto from(BuyerDepositEntry entry, String vehicleLabel, BigDecimal fxRate) {
        // The given fxRate is both put in the output and handed to amountKrwAt. A caller-supplied
        // rate therefore replaces the stored one in the response, and the stored rate does not
        // appear.
        return new BuyerDepositEntryDto(
                entry.getId(),
                entry.getType(),
                entry.getEntryDate(),
                entry.getCurrency(),
                entry.getAmount(),
                fxRate,
                entry.amountKrwAt(fxRate),
                entry.getVehicleId(),
                vehicleLabel,
                entry.getBank(),
                entry.getMemo(),
                entry.getCreatedBy(),
                entry.getCreatedAt());
    }
}
