/*
 * Holds one month's profit row: amounts as BigDecimal, which may be null, and vehicle and parts
 * counts as primitive longs, which cannot be null.
 */
package dalmelia.cexport.api.ledger.dto.response;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MonthlyProfitDto {
    private String month;
    private String yearMonth;
    private BigDecimal purchase;
    private BigDecimal sale;
    private BigDecimal vehiclePurchase;
    private BigDecimal extras;
    private BigDecimal extraRefund;
    private long vehicleCount;
    private long partsCount;
}
