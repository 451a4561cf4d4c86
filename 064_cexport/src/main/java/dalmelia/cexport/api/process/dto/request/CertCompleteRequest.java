/*
 * Carries the data for marking a declaration certificate complete: the certificate number, the
 * sale amounts in USD and KRW, and the shipping and other costs. Jackson binds the JSON fields
 * through the constructor, which stores them unchanged. No field has a validation constraint, so
 * any of them may arrive null.
 */
package dalmelia.cexport.api.process.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
@Schema(description = "신고 필증 완료 처리 요청")
public class CertCompleteRequest {

    @Schema(description = "발급된 수출신고 필증 번호 (미입력 시 이미 있던 번호 유지, 없으면 비워 둠)", example = "00000-26-000000X")
    private final String certNo;

    /**
     * The two sale amounts are separate fields. Nothing here derives one from the other or checks
     * that they agree.
     */
    @Schema(description = "수출 판매금액 (USD)", example = "5000.00")
    private final BigDecimal saleAmountUsd;

    @Schema(description = "수출 판매금액 (KRW)", example = "6700000")
    private final BigDecimal saleAmountKrw;

    /**
     * The costs have no currency field and no bounds, so null or negative values reach the caller
     * unchanged.
     */
    @Schema(description = "운임료", example = "200.00")
    private final BigDecimal shippingCost;

    @Schema(description = "기타 비용", example = "0.00")
    private final BigDecimal otherCost;

    @JsonCreator
    public CertCompleteRequest(
            @JsonProperty("certNo") String certNo,
            @JsonProperty("saleAmountUsd") BigDecimal saleAmountUsd,
            @JsonProperty("saleAmountKrw") BigDecimal saleAmountKrw,
            @JsonProperty("shippingCost") BigDecimal shippingCost,
            @JsonProperty("otherCost") BigDecimal otherCost
    ) {
        this.certNo = certNo;
        this.saleAmountUsd = saleAmountUsd;
        this.saleAmountKrw = saleAmountKrw;
        this.shippingCost = shippingCost;
        this.otherCost = otherCost;
    }
}
