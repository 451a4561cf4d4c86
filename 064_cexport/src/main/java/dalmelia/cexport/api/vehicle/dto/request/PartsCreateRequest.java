/*
 * Carries the fields for registering a parts or other non-vehicle item, bound from JSON through
 * the creator constructor and checked by Bean Validation. Fields marked @NotNull or @NotBlank are
 * required, while supplierId, hsCode and weightKg have no such check and may be null.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;

import lombok.Getter;

/**
 * 파츠 및 기타 아이템 등록 요청 Request DTO
 */
@Getter
@Schema(description = "파츠 및 기타 아이템 등록 요청")
public class PartsCreateRequest {

    /**
     * Must be present and greater than zero, so 0 and negative IDs are rejected.
     */
    @NotNull(message = "화주 ID는 필수입니다.")
    @Positive
    @Schema(description = "귀속 화주 ID")
    private final Long shipperId;

    @Schema(description = "매입처 ID (선택)")
    private final Long supplierId;

    @NotBlank(message = "아이템 유형은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "아이템 유형 (예: Parts, Accessories)")
    private final String itemType;

    @NotBlank(message = "상세 설명은 필수입니다.")
    @Size(max = 300)
    @Schema(description = "아이템 상세 설명 (영문 권장)")
    private final String description;

    /**
     * Must be present and zero or more; a quantity of 0 passes.
     */
    @NotNull(message = "수량은 필수입니다.")
    @PositiveOrZero
    @Schema(description = "수량")
    private final Integer qty;

    @Size(max = 15)
    @Schema(description = "HS Code")
    private final String hsCode;

    /**
     * No range check, so zero or negative weights are accepted here.
     */
    @Schema(description = "총중량 (kg, 선택)")
    private final Integer weightKg;

    /**
     * Only checked as non-blank; the listed values are not enforced here, so any other text
     * passes.
     */
    @NotBlank(message = "세금 유형은 필수입니다.")
    @Schema(description = "세금 유형: waste | invoice | exempt | simplified | none")
    private final String taxType;

    /**
     * Kept as a string and only checked as non-blank, so the yyyy-MM-dd form is not validated
     * here.
     */
    @NotBlank(message = "매입일은 필수입니다.")
    @Schema(description = "매입일 (yyyy-MM-dd)")
    private final String purchasedAt;

    /**
     * Must be present, but has no sign or scale check, so zero or negative amounts pass.
     */
    @NotNull(message = "매입금액은 필수입니다.")
    @Schema(description = "매입금액 (원)")
    private final BigDecimal purchaseAmount;

    @JsonCreator
    public PartsCreateRequest(@JsonProperty("shipperId") Long shipperId,
                              @JsonProperty("supplierId") Long supplierId,
                              @JsonProperty("itemType") String itemType,
                              @JsonProperty("description") String description,
                              @JsonProperty("qty") Integer qty,
                              @JsonProperty("hsCode") String hsCode,
                              @JsonProperty("weightKg") Integer weightKg,
                              @JsonProperty("taxType") String taxType,
                              @JsonProperty("purchasedAt") String purchasedAt,
                              @JsonProperty("purchaseAmount") BigDecimal purchaseAmount) {
        this.shipperId = shipperId;
        this.supplierId = supplierId;
        this.itemType = itemType;
        this.description = description;
        this.qty = qty;
        this.hsCode = hsCode;
        this.weightKg = weightKg;
        this.taxType = taxType;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
    }
}
