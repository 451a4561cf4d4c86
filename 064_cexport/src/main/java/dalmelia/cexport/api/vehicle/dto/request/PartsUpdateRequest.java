/*
 * Carries the body of a parts-item update request as an immutable value that Jackson builds
 * through the annotated constructor, with Lombok generating a getter for every field. Besides item
 * details, it holds purchase-side amounts with their paid dates, sale-side amounts with their
 * received dates, supplier and buyer ids, and a list of extra cost entries. withoutMoney derives a
 * copy that keeps the item, party and date-of-record fields but drops every amount, payment date
 * and extra cost.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

/**
 * All fields are final and there are no setters, so an instance never changes its field references
 * after construction.
 */
@Getter
public class PartsUpdateRequest {
    private final String itemType;
    private final String description;
    private final Integer qty;
    private final String hsCode;
    private final Integer weightKg;
    private final String taxType;
    /**
     * Dates throughout are plain strings; nothing in this class parses or validates their format.
     */
    private final String purchasedAt;
    /**
     * Purchase amounts are BigDecimal and may each be null when the client omits them.
     */
    private final BigDecimal purchaseAmount;
    private final BigDecimal depositAmount;
    private final BigDecimal interimAmount;
    private final BigDecimal remainderAmount;
    private final String depositPaidAt;
    private final String interimPaidAt;
    private final String remainderPaidAt;
    /**
     * Sale-side amounts mirror the purchase-side deposit, interim and remainder trio, paired with
     * the received dates that follow.
     */
    private final BigDecimal saleDepositAmount;
    private final BigDecimal saleInterimAmount;
    private final BigDecimal saleRemainderAmount;
    private final String saleDepositReceivedAt;
    private final String saleInterimReceivedAt;
    private final String saleRemainderReceivedAt;
    private final Long supplierId;
    private final Long buyerId;
    private final String certDate;
    private final String exportedAt;
    private final String remark;
    /**
     * Null when the client sends no extraCosts; an empty list stays distinct from null.
     */
    private final List<ExtraCostItem> extraCosts;
    private final String createdAt;

    /**
     * Jackson matches each JSON property to its parameter by the given name, so a missing property
     * arrives as null. Boxed types keep an absent qty or weightKg null rather than zero.
     */
    @JsonCreator
    public PartsUpdateRequest(
            @JsonProperty("itemType")            String itemType,
            @JsonProperty("description")         String description,
            @JsonProperty("qty")                 Integer qty,
            @JsonProperty("hsCode")              String hsCode,
            @JsonProperty("weightKg")            Integer weightKg,
            @JsonProperty("taxType")             String taxType,
            @JsonProperty("purchasedAt")         String purchasedAt,
            @JsonProperty("purchaseAmount")      BigDecimal purchaseAmount,
            @JsonProperty("depositAmount")       BigDecimal depositAmount,
            @JsonProperty("interimAmount")       BigDecimal interimAmount,
            @JsonProperty("remainderAmount")     BigDecimal remainderAmount,
            @JsonProperty("depositPaidAt")       String depositPaidAt,
            @JsonProperty("interimPaidAt")       String interimPaidAt,
            @JsonProperty("remainderPaidAt")     String remainderPaidAt,
            @JsonProperty("saleDepositAmount")   BigDecimal saleDepositAmount,
            @JsonProperty("saleInterimAmount")   BigDecimal saleInterimAmount,
            @JsonProperty("saleRemainderAmount") BigDecimal saleRemainderAmount,
            @JsonProperty("saleDepositReceivedAt")   String saleDepositReceivedAt,
            @JsonProperty("saleInterimReceivedAt")   String saleInterimReceivedAt,
            @JsonProperty("saleRemainderReceivedAt") String saleRemainderReceivedAt,
            @JsonProperty("supplierId")          Long supplierId,
            @JsonProperty("buyerId")             Long buyerId,
            @JsonProperty("certDate")            String certDate,
            @JsonProperty("exportedAt")          String exportedAt,
            @JsonProperty("remark")              String remark,
            @JsonProperty("extraCosts")          List<ExtraCostItem> extraCosts,
            @JsonProperty("createdAt")           String createdAt
    ) {
        this.itemType = itemType;
        this.description = description;
        this.qty = qty;
        this.hsCode = hsCode;
        this.weightKg = weightKg;
        this.taxType = taxType;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
        this.depositAmount = depositAmount;
        this.interimAmount = interimAmount;
        this.remainderAmount = remainderAmount;
        this.depositPaidAt = depositPaidAt;
        this.interimPaidAt = interimPaidAt;
        this.remainderPaidAt = remainderPaidAt;
        this.saleDepositAmount = saleDepositAmount;
        this.saleInterimAmount = saleInterimAmount;
        this.saleRemainderAmount = saleRemainderAmount;
        this.saleDepositReceivedAt = saleDepositReceivedAt;
        this.saleInterimReceivedAt = saleInterimReceivedAt;
        this.saleRemainderReceivedAt = saleRemainderReceivedAt;
        this.supplierId = supplierId;
        this.buyerId = buyerId;
        this.certDate = certDate;
        this.exportedAt = exportedAt;
        this.remark = remark;
        this.extraCosts = extraCosts;
        this.createdAt = createdAt;
    }

    /**
     * 금액·결제일 관련 필드와 부대비용을 제거한 복사본 반환.
     */
    public PartsUpdateRequest withoutMoney() {
        // Arguments are positional against the 27-parameter constructor, and many neighbours share
        // a type, so a shifted null would still compile. Traced: positions 8–11 are the four
        // purchase amounts, 12–14 the paid dates, 15–17 the sale amounts, 18–20 the received
        // dates, and 26 is extraCosts; purchasedAt and createdAt survive.
        return new PartsUpdateRequest(
                itemType, description, qty, hsCode, weightKg, taxType, purchasedAt,
                null, null, null, null,  // purchaseAmount, deposit, interim, remainder
                null, null, null,
                null, null, null,
                null, null, null,
                supplierId, buyerId,
                certDate, exportedAt, remark, null, createdAt
        );
    }

    /**
     * One extra cost line, bound from each element of the extraCosts array.
     */
    @Getter
    public static class ExtraCostItem {
        private final String name;
        private final BigDecimal amount;
        private final String paidAt;
        /**
         * Boolean rather than boolean, so an omitted flag stays null instead of defaulting to
         * false.
         */
        private final Boolean vatRefundable;
        private final String bank;
        private final Boolean taxInvoiceIssued;

        /**
         * Same name-based binding as the outer constructor; any property left out of an element
         * becomes null.
         */
        @JsonCreator
        public ExtraCostItem(
                @JsonProperty("name")              String name,
                @JsonProperty("amount")            BigDecimal amount,
                @JsonProperty("paidAt")            String paidAt,
                @JsonProperty("vatRefundable")     Boolean vatRefundable,
                @JsonProperty("bank")              String bank,
                @JsonProperty("taxInvoiceIssued")  Boolean taxInvoiceIssued
        ) {
            this.name = name;
            this.amount = amount;
            this.paidAt = paidAt;
            this.vatRefundable = vatRefundable;
            this.bank = bank;
            this.taxInvoiceIssued = taxInvoiceIssued;
        }
    }
}
