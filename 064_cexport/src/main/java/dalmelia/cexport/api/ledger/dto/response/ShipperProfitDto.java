/*
 * Per-shipper profit summary: counts of vehicles and parts, purchase, sale and profit totals, a
 * margin figure, and the purchase broken into vehicle cost, extras and extra refunds.
 */
package dalmelia.cexport.api.ledger.dto.response;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ShipperProfitDto {
    private String shipper;
    private long vehicles;
    private long parts;
    private BigDecimal purchase;
    private BigDecimal sale;
    private BigDecimal profit;
    private double margin;
    /** 차량 매입금 */
    private BigDecimal vehiclePurchase;
    /** 부가비용 합계 */
    private BigDecimal extras;
    /** 부가비용 환급 합계 */
    private BigDecimal extraRefund;
}
