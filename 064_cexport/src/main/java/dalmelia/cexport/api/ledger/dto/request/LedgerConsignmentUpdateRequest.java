/*
 * Carries a consignment fee update: the fee amount, the account it is paid to and the date it was
 * received. Jackson builds it through the annotated constructor so the fields stay final; any
 * property missing from the JSON arrives as null, and no validation constraints are declared.
 */
package dalmelia.cexport.api.ledger.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;

@Getter
public class LedgerConsignmentUpdateRequest {

    /** 탁송료 */
    private final BigDecimal consignmentFee;
    /** 탁송료 계좌 */
    private final String consignmentBank;
    /** 탁송료 수령 일자 */
    private final LocalDate consignmentFeeReceivedAt;

    @JsonCreator
    public LedgerConsignmentUpdateRequest(
            @JsonProperty("consignmentFee") BigDecimal consignmentFee,
            @JsonProperty("consignmentBank") String consignmentBank,
            @JsonProperty("consignmentFeeReceivedAt") LocalDate consignmentFeeReceivedAt) {
        this.consignmentFee = consignmentFee;
        this.consignmentBank = consignmentBank;
        this.consignmentFeeReceivedAt = consignmentFeeReceivedAt;
    }
}
