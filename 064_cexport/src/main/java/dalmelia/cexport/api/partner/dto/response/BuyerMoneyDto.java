/*
 * Carries a buyer's money picture to API clients as an immutable response: a per-currency summary
 * with totals, counts and deposit figures, plus a flat list of individual payments. The records
 * hold no logic, so the code that builds them must apply the ordering, fallbacks and exclusions
 * their schema texts describe. The Schema annotations feed the generated OpenAPI docs.
 */
package dalmelia.cexport.api.partner.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

/**
 * The two lists are independent views of the same sales. A foreign row with no rate drops out of a
 * summary's sums but still shows up as a Receipt, so adding up receipts need not match received.
 */
@Schema(description = "바이어 돈 거래 (통화별 요약·입금 내역)")
public record BuyerMoneyDto(
        @Schema(description = "통화별 요약 — 통화 코드 순") List<CurrencySummary> summary,
        @Schema(description = "입금 내역 — 날짜 최신순, 날짜 없는 입금은 맨 뒤") List<Receipt> receipts) {

    /**
     * Tells whether a Receipt's refId points at a vehicle or a parts record; the documented
     * VEHICLE | PARTS values are these constant names.
     */
    public enum Kind { VEHICLE, PARTS }

    /**
     * Worked example: one row with a total of 1000 and 600 received, plus one row with no total
     * and 200 received, gives saleTotal 1200, received 800, unpaid 400 and noTotalCount 1.
     * depositUsed is already inside received, while depositBalance is what is still left.
     */
    @Schema(description = "통화 하나의 요약")
    public record CurrencySummary(
            @Schema(description = "매출 통화 (없으면 KRW)", example = "USD")
            String currency,
            @Schema(description = "총매출 합 — 총매출을 안 적은 건은 받은 돈을 총매출로 본다(원장과 같은 규칙). 환율이 없는 외화 건은 빠진다")
            BigDecimal saleTotal,
            @Schema(description = "받은 돈 합 (계약금+중도금+잔금 + 디파짓 사용). 환율이 없는 외화 건은 빠진다(입금 내역에는 나온다)")
            BigDecimal received,
            @Schema(description = "미수금 합 — 총매출을 적은 건만. 환율이 없는 외화 건은 빠진다")
            BigDecimal unpaid,
            @Schema(description = "차량 대수 (매입취소 제외)")
            int vehicleCount,
            @Schema(description = "파츠 건수")
            int partsCount,
            @Schema(description = "미수 건수 — 매입/매출 '미수' 필터와 같은 판정")
            int unpaidCount,
            @Schema(description = "총매출을 안 적은 건수 — 미수금 계산에 안 들어간다")
            int noTotalCount,
            @Schema(description = "외화인데 환율을 안 적은 건수 — 총매출·받은 돈·미수금 합에 안 들어간다")
            int rateMissingCount,
            @Schema(description = "받은 돈 중 디파짓 사용 합 — 받은 돈과 같은 건들로 더한다")
            BigDecimal depositUsed,
            @Schema(description = "이 통화의 남은 디파짓 잔액 (입금 − 사용 − 환불). 없으면 0")
            BigDecimal depositBalance) {
    }

    /**
     * For a won row, rate is null but amountKrw is still set, so clients should test amountKrw,
     * not rate, to spot an unconverted foreign payment.
     */
    @Schema(description = "입금 한 건 (매출 계약금·중도금·잔금·디파짓 사용 중 하나)")
    public record Receipt(
            @Schema(description = "받은 날 (yyyy-MM-dd) — 없으면 null", nullable = true)
            String date,
            @Schema(description = "VEHICLE | PARTS")
            Kind kind,
            @Schema(description = "차량 또는 파츠 ID")
            Long refId,
            @Schema(description = "차량번호·차명 / 파츠 설명")
            String label,
            @Schema(description = "계약금 | 중도금 | 잔금 | 디파짓 사용 — 디파짓 사용은 이미 받아 둔 돈을 차감한 것(통장에 새로 들어온 돈 아님)")
            String installment,
            @Schema(description = "통화", example = "USD")
            String currency,
            @Schema(description = "금액 (원통화)")
            BigDecimal amount,
            @Schema(description = "환율 — 원화거나 환율 미입력이면 null", nullable = true)
            BigDecimal rate,
            @Schema(description = "원화 환산 — 외화인데 환율이 없으면 null", nullable = true)
            BigDecimal amountKrw) {
    }
}
