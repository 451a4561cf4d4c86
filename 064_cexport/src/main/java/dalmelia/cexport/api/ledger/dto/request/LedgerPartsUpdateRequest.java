/*
 * Request body for updating a ledger entry's purchase side (direct cost, deposit, interim and
 * remainder amounts with their paid dates, extra costs, total), its sale side (amounts, received
 * dates, remainder due date, total), counterparties, refund tax amount, remark and bank accounts.
 * Jackson builds it and its two nested item types through @JsonCreator constructors, so every
 * field is final and absent properties become null. The only declared constraint is the pattern on
 * saleRemainderDueDate, which takes effect only where the caller triggers bean validation.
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
public class LedgerPartsUpdateRequest {

    /** 매입 직접경비 */
    private final BigDecimal directCost;
    /** 매입 계약금 */
    private final BigDecimal depositAmount;
    /** 매입 중도금 */
    private final BigDecimal interimAmount;
    /** 매입 잔금 */
    private final BigDecimal remainderAmount;
    /** 매입 계약금 지급일 */
    private final LocalDate depositPaidAt;
    /** 매입 중도금 지급일 */
    private final LocalDate interimPaidAt;
    /** 매입 잔금 지급일 */
    private final LocalDate remainderPaidAt;
    /** 매입 추가비용 */
    private final List<ExtraItem> extras;
    /** 총 매입금액 */
    private final BigDecimal totalPurchaseAmount;
    /** 중도금 리스트 (다중) */
    private final List<InterimItem> interimPayments;
    /** 매출 계약금 */
    private final BigDecimal saleDepositAmount;
    /** 매출 중도금 */
    private final BigDecimal saleInterimAmount;
    /** 매출 잔금 */
    private final BigDecimal saleRemainderAmount;
    /** 매출 계약금 입금일 */
    private final LocalDate saleDepositReceivedAt;
    /** 매출 중도금 입금일 */
    private final LocalDate saleInterimReceivedAt;
    /** 매출 잔금 입금일 */
    private final LocalDate saleRemainderReceivedAt;
    /** 매출 잔금 예정일 (yyyy-MM-dd) */
    @Pattern(regexp = "^$|^\\d{4}-\\d{2}-\\d{2}$", message = "잔금 예정일은 yyyy-MM-dd 형식이어야 합니다.")
    private final String saleRemainderDueDate;
    /** 매출 총액 */
    private final BigDecimal saleAmountKrw;
    /** 매입처 */
    private final Long supplierId;
    /** 매출처 */
    private final Long buyerId;

    /** 비고 */
    private final String remark;
    /** 환급 세액 */
    private final BigDecimal taxRefundAmount;
    /** 매입 지급계좌 */
    private final String purchaseBank;
    /** 매출 계좌 */
    private final String saleBank;
    /** 추가비용 지급계좌 */
    private final String extraCostBank;

    @JsonCreator
    public LedgerPartsUpdateRequest(
            @JsonProperty("directCost") BigDecimal directCost,
            @JsonProperty("depositAmount") BigDecimal depositAmount,
            @JsonProperty("interimAmount") BigDecimal interimAmount,
            @JsonProperty("remainderAmount") BigDecimal remainderAmount,
            @JsonProperty("depositPaidAt") LocalDate depositPaidAt,
            @JsonProperty("interimPaidAt") LocalDate interimPaidAt,
            @JsonProperty("remainderPaidAt") LocalDate remainderPaidAt,
            @JsonProperty("extras") List<ExtraItem> extras,
            @JsonProperty("totalPurchaseAmount") BigDecimal totalPurchaseAmount,
            @JsonProperty("interimPayments") List<InterimItem> interimPayments,
            @JsonProperty("saleDepositAmount") BigDecimal saleDepositAmount,
            @JsonProperty("saleInterimAmount") BigDecimal saleInterimAmount,
            @JsonProperty("saleRemainderAmount") BigDecimal saleRemainderAmount,
            @JsonProperty("saleDepositReceivedAt") LocalDate saleDepositReceivedAt,
            @JsonProperty("saleInterimReceivedAt") LocalDate saleInterimReceivedAt,
            @JsonProperty("saleRemainderReceivedAt") LocalDate saleRemainderReceivedAt,
            @JsonProperty("saleRemainderDueDate") String saleRemainderDueDate,
            @JsonProperty("saleAmountKrw") BigDecimal saleAmountKrw,
            @JsonProperty("supplierId") Long supplierId,
            @JsonProperty("buyerId") Long buyerId,
            @JsonProperty("remark") String remark,
            @JsonProperty("taxRefundAmount") BigDecimal taxRefundAmount,
            @JsonProperty("purchaseBank") String purchaseBank,
            @JsonProperty("saleBank") String saleBank,
            @JsonProperty("extraCostBank") String extraCostBank) {
        this.directCost = directCost;
        this.depositAmount = depositAmount;
        this.interimAmount = interimAmount;
        this.remainderAmount = remainderAmount;
        this.depositPaidAt = depositPaidAt;
        this.interimPaidAt = interimPaidAt;
        this.remainderPaidAt = remainderPaidAt;
        // The list is stored by reference, so this object and whoever built it share the same list
        // instance; a missing property leaves it null rather than empty.
        this.extras = extras;
        this.totalPurchaseAmount = totalPurchaseAmount;
        // A single interim amount and date are carried alongside this list, and both are passed
        // through as received, without any reconciliation between them.
        this.interimPayments = interimPayments;
        this.saleDepositAmount = saleDepositAmount;
        this.saleInterimAmount = saleInterimAmount;
        this.saleRemainderAmount = saleRemainderAmount;
        this.saleDepositReceivedAt = saleDepositReceivedAt;
        this.saleInterimReceivedAt = saleInterimReceivedAt;
        this.saleRemainderReceivedAt = saleRemainderReceivedAt;
        // Kept as a raw String rather than LocalDate so that an empty value passes; the regex
        // accepts "" or any digits shaped like 9999-99-99, without checking that the month or day
        // is real.
        this.saleRemainderDueDate = saleRemainderDueDate;
        this.saleAmountKrw = saleAmountKrw;
        this.supplierId = supplierId;
        this.buyerId = buyerId;
        this.remark = remark;
        this.taxRefundAmount = taxRefundAmount;
        this.purchaseBank = purchaseBank;
        this.saleBank = saleBank;
        this.extraCostBank = extraCostBank;
    }

    /**
     * One additional purchase cost with its own paid date and account; the flags are Boolean
     * wrappers, so an omitted flag is null rather than false.
     */
    @Getter
    public static class ExtraItem {
        private final String name;
        private final BigDecimal amount;
        private final LocalDate paidAt;
        private final Boolean vatRefundable;
        private final String bank;
        private final Boolean taxInvoiceIssued;

        @JsonCreator
        public ExtraItem(
                @JsonProperty("name") String name,
                @JsonProperty("amount") BigDecimal amount,
                @JsonProperty("paidAt") LocalDate paidAt,
                @JsonProperty("vatRefundable") Boolean vatRefundable,
                @JsonProperty("bank") String bank,
                @JsonProperty("taxInvoiceIssued") Boolean taxInvoiceIssued) {
            this.name = name;
            this.amount = amount;
            this.paidAt = paidAt;
            this.vatRefundable = vatRefundable;
            this.bank = bank;
            this.taxInvoiceIssued = taxInvoiceIssued;
        }
    }

    /**
     * One entry of the multiple interim payments list, pairing an amount with the date it was
     * paid; either may be null if omitted.
     */
    @Getter
    public static class InterimItem {
        private final BigDecimal amount;
        private final LocalDate paidAt;

        @JsonCreator
        public InterimItem(
                @JsonProperty("amount") BigDecimal amount,
                @JsonProperty("paidAt") LocalDate paidAt) {
            this.amount = amount;
            this.paidAt = paidAt;
        }
    }
}
