/*
 * Holds one vehicle ledger update as it arrives in a JSON body: purchase-side amounts and dates,
 * sale-side amounts with currency, rate and won figure, buyer and supplier ids, tax refund
 * figures, bank labels, and nested lists of extra costs and interim payments. Jackson builds it
 * through the annotated constructor and binds each argument by property name, so a property
 * missing from the body arrives as null. Every field is final and read through Lombok getters,
 * with no setters, so a changed value needs a new instance.
 */
package dalmelia.cexport.api.ledger.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Pattern;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Getter;

@Getter
public class LedgerVehicleUpdateRequest {

    // 매입
    private final BigDecimal depositAmount;
    /**
     * This single interim amount sits beside the interimPayments list, and nothing in this class
     * ties the two together, so either can be null while the other is set.
     */
    private final BigDecimal interimAmount;
    private final BigDecimal remainderAmount;
    private final LocalDate depositPaidAt;
    private final LocalDate interimPaidAt;
    private final LocalDate remainderPaidAt;
    /**
     * When the property is missing or null this stays null rather than becoming an empty list, so
     * code reading it must check before iterating.
     */
    private final List<ExtraItem> extras;
    /**
     * 총 매입금액.
     */
    private final BigDecimal totalPurchaseAmount;
    /**
     * 매입 부가세 환급 대상 여부.
     */
    private final Boolean purchaseVatRefundable;
    /**
     * 중도금 리스트.
     */
    private final List<InterimItem> interimPayments;

    // 매출 (외화 기준)
    private final BigDecimal saleDepositAmount;
    private final BigDecimal saleInterimAmount;
    private final BigDecimal saleRemainderAmount;
    private final LocalDate saleDepositReceivedAt;
    private final LocalDate saleInterimReceivedAt;
    private final LocalDate saleRemainderReceivedAt;
    @Pattern(regexp = "^$|^\\d{4}-\\d{2}-\\d{2}$", message = "잔금 예정일은 yyyy-MM-dd 형식이어야 합니다.")
    private final String saleRemainderDueDate;  // "2026-05-12" or ""
    // 매출 통화 + 거래 환율 + 원화 환산 (외화 매출일 때 사용)
    private final String saleCurrency;
    /**
     * The rate and the won amount are stored as sent, and nothing here derives one from the other.
     * A rate of 1400 on a sale of 10000 does not force saleAmountKrw to 14000000.
     */
    private final BigDecimal saleExchangeRate;
    private final BigDecimal saleAmountKrw;

    // FK
    private final Long buyerId;
    /**
     * Boxed ids, so an omitted buyer or supplier is null rather than 0.
     */
    private final Long supplierId;

    // 메모 + 선언가격
    private final String remark;
    private final BigDecimal declaredPrice;

    // 세금환급
    /**
     * 세금환급 신청월 "YYYY-MM".
     */
    private final String taxRefundMonth;
    /**
     * 부가세 환급금 (수기 입력).
     */
    private final BigDecimal taxRefundAmount;
    /**
     * 기타비용 부가세 환급금 (수기 입력).
     */
    private final BigDecimal extraTaxRefundAmount;

    // 은행
    private final String purchaseBank;
    /**
     * Bank labels are plain strings with no length or format constraint declared in this class.
     */
    private final String saleBank;
    private final String extraCostBank;
    private final String vatRefundBank;
    private final String extraVatRefundBank;

    /**
     * The parameter order differs from the field order, with purchaseVatRefundable first. JSON
     * binding goes by property name, so the order does not matter for deserialization, but Java
     * callers must pass all 32 arguments in exactly this order.
     */
    @JsonCreator
    public LedgerVehicleUpdateRequest(@JsonProperty("purchaseVatRefundable") Boolean purchaseVatRefundable,
            @JsonProperty("depositAmount") BigDecimal depositAmount,
            @JsonProperty("interimAmount") BigDecimal interimAmount,
            @JsonProperty("remainderAmount") BigDecimal remainderAmount,
            @JsonProperty("depositPaidAt") LocalDate depositPaidAt,
            @JsonProperty("interimPaidAt") LocalDate interimPaidAt,
            @JsonProperty("remainderPaidAt") LocalDate remainderPaidAt, @JsonProperty("extras") List<ExtraItem> extras,
            @JsonProperty("totalPurchaseAmount") BigDecimal totalPurchaseAmount,
            @JsonProperty("interimPayments") List<InterimItem> interimPayments,
            @JsonProperty("saleDepositAmount") BigDecimal saleDepositAmount,
            @JsonProperty("saleInterimAmount") BigDecimal saleInterimAmount,
            @JsonProperty("saleRemainderAmount") BigDecimal saleRemainderAmount,
            @JsonProperty("saleDepositReceivedAt") LocalDate saleDepositReceivedAt,
            @JsonProperty("saleInterimReceivedAt") LocalDate saleInterimReceivedAt,
            @JsonProperty("saleRemainderReceivedAt") LocalDate saleRemainderReceivedAt,
            @JsonProperty("saleRemainderDueDate") String saleRemainderDueDate,
            @JsonProperty("saleCurrency") String saleCurrency,
            @JsonProperty("saleExchangeRate") BigDecimal saleExchangeRate,
            @JsonProperty("saleAmountKrw") BigDecimal saleAmountKrw, @JsonProperty("buyerId") Long buyerId,
            @JsonProperty("supplierId") Long supplierId, @JsonProperty("remark") String remark,
            @JsonProperty("declaredPrice") BigDecimal declaredPrice,
            @JsonProperty("taxRefundMonth") String taxRefundMonth,
            @JsonProperty("taxRefundAmount") BigDecimal taxRefundAmount,
            @JsonProperty("extraTaxRefundAmount") BigDecimal extraTaxRefundAmount,
            @JsonProperty("purchaseBank") String purchaseBank, @JsonProperty("saleBank") String saleBank,
            @JsonProperty("extraCostBank") String extraCostBank, @JsonProperty("vatRefundBank") String vatRefundBank,
            @JsonProperty("extraVatRefundBank") String extraVatRefundBank) {
        // Straight assignment with no defaults, trimming or copying: nulls stay null and the list
        // references are kept as given.
        this.purchaseVatRefundable = purchaseVatRefundable;
        this.depositAmount = depositAmount;
        this.interimAmount = interimAmount;
        this.remainderAmount = remainderAmount;
        this.depositPaidAt = depositPaidAt;
        this.interimPaidAt = interimPaidAt;
        this.remainderPaidAt = remainderPaidAt;
        this.extras = extras;
        this.totalPurchaseAmount = totalPurchaseAmount;
        this.interimPayments = interimPayments;
        this.saleDepositAmount = saleDepositAmount;
        this.saleInterimAmount = saleInterimAmount;
        this.saleRemainderAmount = saleRemainderAmount;
        this.saleDepositReceivedAt = saleDepositReceivedAt;
        this.saleInterimReceivedAt = saleInterimReceivedAt;
        this.saleRemainderReceivedAt = saleRemainderReceivedAt;
        this.saleRemainderDueDate = saleRemainderDueDate;
        this.saleCurrency = saleCurrency;
        this.saleExchangeRate = saleExchangeRate;
        this.saleAmountKrw = saleAmountKrw;
        this.buyerId = buyerId;
        this.supplierId = supplierId;
        this.remark = remark;
        this.declaredPrice = declaredPrice;
        this.taxRefundMonth = taxRefundMonth;
        this.taxRefundAmount = taxRefundAmount;
        this.extraTaxRefundAmount = extraTaxRefundAmount;
        this.purchaseBank = purchaseBank;
        this.saleBank = saleBank;
        this.extraCostBank = extraCostBank;
        this.vatRefundBank = vatRefundBank;
        this.extraVatRefundBank = extraVatRefundBank;
    }

    /**
     * One extra cost line. Its Boolean flags are boxed, so null (not sent) is distinct from false.
     */
    @Getter
    public static class ExtraItem {
        private final String name;
        private final BigDecimal amount;
        private final LocalDate paidAt;
        private final Boolean vatRefundable;
        private final String bank;
        /**
         * 세금계산서 발행 여부 (계산서 발행 받아야하는 비용).
         */
        private final Boolean taxInvoiceIssued;

        @JsonCreator
        public ExtraItem(@JsonProperty("name") String name, @JsonProperty("amount") BigDecimal amount,
                @JsonProperty("paidAt") LocalDate paidAt, @JsonProperty("vatRefundable") Boolean vatRefundable,
                @JsonProperty("bank") String bank, @JsonProperty("taxInvoiceIssued") Boolean taxInvoiceIssued) {
            this.name = name;
            this.amount = amount;
            this.paidAt = paidAt;
            this.vatRefundable = vatRefundable;
            this.bank = bank;
            this.taxInvoiceIssued = taxInvoiceIssued;
        }
    }

    /**
     * One interim payment, holding an amount and its payment date.
     */
    @Getter
    public static class InterimItem {
        private final BigDecimal amount;
        private final LocalDate paidAt;

        /**
         * Either value is null when its property is omitted.
         */
        @JsonCreator
        public InterimItem(@JsonProperty("amount") BigDecimal amount, @JsonProperty("paidAt") LocalDate paidAt) {
            this.amount = amount;
            this.paidAt = paidAt;
        }
    }
}
