/*
 * Flattens a Parts trade entity into a read-only response object holding purchase, sale, payment
 * and bank details. The static from method reads the entity once. It turns each date into a
 * yyyy-MM-dd string with the shared formatter, gives a null name and id when the supplier or buyer
 * is missing, and converts the tax type enum to a lowercase label. Extra costs and interim
 * payments become nested record lists, and Lombok supplies the getters and the all-fields
 * constructor that from relies on.
 */
package dalmelia.cexport.api.ledger.dto.response;

import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.TaxType;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 부품 거래 전체 정보 응답 */
@Getter
@AllArgsConstructor
public class LedgerPartsDto {
    private Long id;
    private Long shipperId;
    private String shipper;
    private String itemType;
    private String description;
    private Integer qty;
    private String hsCode;
    /**
     * Holds the lowercase label from mapTaxType, or null when the entity has no tax type.
     */
    private String taxType;

    // ── 매입 ─────────────────────────────────────────────
    private String purchasedAt;
    private String purchaseSupplier;
    /**
     * Null together with purchaseSupplier when the trade has no supplier.
     */
    private Long supplierId;
    private BigDecimal purchaseAmount;

    // ── 판매 ─────────────────────────────────────────────
    private String exportedAt;
    /**
     * Only the buyer's name is kept here; its id is in buyerId further down, and both are null
     * when no buyer is set.
     */
    private String buyer;
    private BigDecimal saleAmountUsd;
    private BigDecimal saleAmountKrw;
    private BigDecimal depositAmount;
    private BigDecimal interimAmount;
    private BigDecimal remainderAmount;
    /**
     * Payment dates here and below are strings in FMT's pattern, or null when the entity's date is
     * unset.
     */
    private String depositPaidAt;
    private String interimPaidAt;
    private String remainderPaidAt;

    /**
     * Both lists are built with Stream.toList, so callers cannot modify them.
     */
    private List<ExtraItemDto> extraItems;
    private List<InterimItemDto> interimPayments;

    // ── 매출 대금 (Sale Money) ────────────────────────────
    private BigDecimal saleDepositAmount;
    private BigDecimal saleInterimAmount;
    private BigDecimal saleRemainderAmount;
    private String saleDepositReceivedAt;
    private String saleInterimReceivedAt;
    private String saleRemainderReceivedAt;
    private String saleRemainderDueDate;

    // ── View Details ─────────────────────────────────────
    private Long buyerId;
    private String remark;
    /**
     * Only the date part of the creation timestamp is kept; the time of day is dropped.
     */
    private String createdAt;

    /** 부가세 환급금액. */
    private BigDecimal taxRefundAmount;

    // ── 송금계좌 ─────────────────────────────────────────
    private String purchaseBank;
    private String saleBank;
    private String extraCostBank;

    /**
     * @param paidAt           발주지급일
     * @param vatRefundable    부가세 환급대상 여부
     * @param bank             송금계좌
     * @param taxInvoiceIssued 세금계산서 발행 여부
     */
    public record ExtraItemDto(
            String name,
            BigDecimal amount,
            String paidAt,
            Boolean vatRefundable,
            String bank,
            Boolean taxInvoiceIssued) {}

    /**
     * One interim payment, with its date already formatted, or null when the entity has no date
     * for it.
     */
    public record InterimItemDto(
            BigDecimal amount,
            String paidAt) {}

    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day joined by dashes.
     * DateTimeFormatter is immutable, so one shared instance serves every call.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static LedgerPartsDto from(Parts p) {
        // A null taxInvoiceIssued flag becomes false through Boolean.TRUE.equals, while
        // vatRefundable is passed through as is and may stay null.
        List<ExtraItemDto> extras = p.getExtraCosts().stream()
                .map(e -> new ExtraItemDto(
                        e.getName(),
                        e.getAmount(),
                        e.getPaidAt() != null ? e.getPaidAt().format(FMT) : null,
                        e.getVatRefundable(),
                        e.getBank(),
                        Boolean.TRUE.equals(e.getTaxInvoiceIssued())))
                .toList();
        List<InterimItemDto> interims = p.getInterimPayments().stream()
                .map(ip -> new InterimItemDto(ip.getAmount(), ip.getPaidAt() != null ? ip.getPaidAt().format(FMT) : null))
                .toList();
        // Lombok's constructor takes its parameters in field declaration order, so this argument
        // list must follow the fields exactly. Many neighbouring fields share a type (String,
        // BigDecimal), so reordering a field would still compile and put values in the wrong
        // slots. The shipper is read without a null check, so the entity must have one.
        return new LedgerPartsDto(
                p.getId(),
                p.getShipper().getId(),
                p.getShipper().getName(),
                p.getItemType(),
                p.getDescription(),
                p.getQty(),
                p.getHsCode(),
                mapTaxType(p.getTaxType()),
                p.getPurchasedAt() != null ? p.getPurchasedAt().format(FMT) : null,
                p.getSupplier() != null ? p.getSupplier().getName() : null,
                p.getSupplier() != null ? p.getSupplier().getId() : null,
                p.getPurchaseAmount(),
                p.getExportedAt() != null ? p.getExportedAt().format(FMT) : null,
                p.getBuyer() != null ? p.getBuyer().getName() : null,
                p.getSaleAmountUsd(),
                p.getSaleAmountKrw(),
                p.getDepositAmount(),
                p.getInterimAmount(),
                p.getRemainderAmount(),
                p.getDepositPaidAt() != null ? p.getDepositPaidAt().format(FMT) : null,
                p.getInterimPaidAt() != null ? p.getInterimPaidAt().format(FMT) : null,
                p.getRemainderPaidAt() != null ? p.getRemainderPaidAt().format(FMT) : null,
                extras,
                interims,
                p.getSaleDepositAmount(),
                p.getSaleInterimAmount(),
                p.getSaleRemainderAmount(),
                p.getSaleDepositReceivedAt() != null ? p.getSaleDepositReceivedAt().format(FMT) : null,
                p.getSaleInterimReceivedAt() != null ? p.getSaleInterimReceivedAt().format(FMT) : null,
                p.getSaleRemainderReceivedAt() != null ? p.getSaleRemainderReceivedAt().format(FMT) : null,
                p.getSaleRemainderDueDate() != null ? p.getSaleRemainderDueDate().format(FMT) : null,
                p.getBuyer() != null ? p.getBuyer().getId() : null,
                p.getRemark(),
                p.getCreatedAt() != null ? p.getCreatedAt().toLocalDate().format(FMT) : null,
                p.getTaxRefundAmount(),
                p.getPurchaseBank(),
                p.getSaleBank(),
                p.getExtraCostBank()
        );
    }

    /**
     * This is a switch expression with no default, so the compiler requires it to cover every
     * TaxType constant; a new constant will not compile until it gets a label here. Null returns
     * early because switching on a null enum throws.
     */
    private static String mapTaxType(TaxType type) {
        if (type == null) return null;
        return switch (type) {
            case WASTE      -> "waste";
            case INVOICE    -> "invoice";
            case EXEMPT     -> "exempt";
            case SIMPLIFIED -> "simplified";
            case NONE       -> "none";
        };
    }
}
