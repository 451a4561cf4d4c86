/*
 * Describes one buyer receipt spread across several vehicles, where buyer, currency, date and
 * optional bank are shared and each item gives a vehicle id with its amount. Jackson fills it
 * through the annotated constructor. Bean Validation, cascaded into items and surplus by @Valid,
 * rejects a missing buyer or date, a blank currency, an empty or oversized item list, and a
 * non-positive surplus amount or rate.
 */
package dalmelia.cexport.api.ledger.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Getter;

/**
 * 여러 대를 한 번에 입금 처리하는 요청.
 * 바이어·통화·날짜·은행은 한 벌 — 차마다 채우는 금액 칸만 다르다.
 */
@Getter
@Schema(description = "여러 대 한 번에 입금 요청")
public class SaleReceiptRequest {

    @NotNull(message = "바이어를 골라 주세요.")
    @Schema(description = "바이어 ID — 고른 차가 모두 이 바이어 차여야 한다", example = "7")
    private final Long buyerId;

    @NotBlank(message = "통화를 골라 주세요.")
    @Size(max = 8)
    @Schema(description = "받은 통화 — 고른 차의 매출 통화와 같아야 한다", example = "EUR")
    private final String currency;

    @NotNull(message = "받은 날짜를 넣어 주세요.")
    @Schema(description = "받은 날짜 (yyyy-MM-dd) — 차마다 채운 수금 칸의 날짜", example = "2026-11-16")
    private final LocalDate receivedAt;

    @Size(max = 50)
    @Schema(description = "받은 은행 (선택) — 매출 은행이 빈 차만 이 값으로 채운다", nullable = true)
    private final String bank;

    @NotNull(message = "차량을 골라 주세요.")
    @Size(min = 1, max = 100, message = "차량은 1대에서 100대까지 한 번에 넣을 수 있어요.")
    @Valid
    @Schema(description = "차별 입금액 (매출 통화, 소수점 없이)")
    private final List<Item> items;

    @Valid
    @Schema(description = "차 합계보다 더 받은 돈 — 있으면 이 바이어 디파짓으로 넣는다", nullable = true)
    private final Surplus surplus;

    @JsonCreator
    public SaleReceiptRequest(@JsonProperty("buyerId") Long buyerId, @JsonProperty("currency") String currency,
            @JsonProperty("receivedAt") LocalDate receivedAt, @JsonProperty("bank") String bank,
            @JsonProperty("items") List<Item> items, @JsonProperty("surplus") Surplus surplus) {
        this.buyerId = buyerId;
        this.currency = currency;
        this.receivedAt = receivedAt;
        this.bank = bank;
        this.items = items;
        this.surplus = surplus;
    }

    @Getter
    public static class Item {

        @NotNull(message = "차량을 골라 주세요.")
        @Schema(description = "차량 ID", example = "12")
        private final Long vehicleId;

        /**
         * Only presence is required. Unlike Surplus.amount, no positivity constraint is declared
         * here.
         */
        @NotNull(message = "입금액을 넣어 주세요.")
        @Schema(description = "이 차에 넣을 금액 (매출 통화)", example = "4000")
        private final BigDecimal amount;

        @JsonCreator
        public Item(@JsonProperty("vehicleId") Long vehicleId, @JsonProperty("amount") BigDecimal amount) {
            this.vehicleId = vehicleId;
            this.amount = amount;
        }
    }

    @Getter
    public static class Surplus {

        @NotNull(message = "남는 금액을 넣어 주세요.")
        @Positive(message = "남는 금액은 0보다 커야 해요.")
        @Schema(description = "디파짓으로 넣을 금액 (받은 통화)", example = "2000")
        private final BigDecimal amount;

        @Positive(message = "환율은 0보다 커야 해요.")
        @Schema(description = "적용 환율 (선택) — 비우면 받은 날짜 환율, 그것도 없으면 비워 둔다", nullable = true)
        private final BigDecimal fxRate;

        @JsonCreator
        public Surplus(@JsonProperty("amount") BigDecimal amount, @JsonProperty("fxRate") BigDecimal fxRate) {
            this.amount = amount;
            this.fxRate = fxRate;
        }
    }
}
