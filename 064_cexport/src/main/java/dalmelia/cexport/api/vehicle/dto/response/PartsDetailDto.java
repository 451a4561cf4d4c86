/*
 * Builds the full detail view of a parts record from a Parts entity. It flattens the shipper,
 * supplier and buyer into ID and name pairs, renders dates as yyyy-MM-dd text and nests the extra
 * costs. A money flag decides whether purchase, sale and payment figures are filled. When the flag
 * is false those fields become null and the extra costs become an empty list. moneyVisible echoes
 * the flag, which lets a client tell hidden amounts apart from amounts that are simply absent.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.PartsExtraCost;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 파츠 통합 상세. money 가 false 이면 구매/판매액·입금 필드가 가려진다. */
@Getter
@AllArgsConstructor
public class PartsDetailDto {
    private Long    id;
    /**
     * Computed from the entity by PartsItemDto.derivePartsStatus rather than copied from a single
     * getter.
     */
    private String  status;
    private Long    shipperId;
    private String  shipperName;
    private Long    supplierId;
    private String  supplierName;
    private Long    buyerId;
    private String  buyerName;
    private String  itemType;
    private String  description;
    private Integer qty;
    private String  hsCode;
    private Integer weightKg;
    /**
     * The entity's tax type enum constant name in lowercase, or null when the entity has no tax
     * type.
     */
    private String  taxType;
    private String  purchasedAt;
    /**
     * From here through saleRemainderReceivedAt, every amount and paid or received date is null
     * when money is false. The exceptions are certDate and exportedAt, which are filled whenever
     * the entity has them.
     */
    private BigDecimal purchaseAmount;
    private BigDecimal depositAmount;
    private BigDecimal interimAmount;
    private BigDecimal remainderAmount;
    private String  depositPaidAt;
    private String  interimPaidAt;
    private String  remainderPaidAt;
    private String  certDate;
    private String  exportedAt;
    private BigDecimal saleAmountUsd;
    private BigDecimal saleAmountKrw;
    private BigDecimal saleDepositAmount;
    private BigDecimal saleInterimAmount;
    private BigDecimal saleRemainderAmount;
    private String  saleDepositReceivedAt;
    private String  saleInterimReceivedAt;
    private String  saleRemainderReceivedAt;
    private String  remark;
    /**
     * Ordered by each cost's sort order. from always sets this to a list, which is empty when
     * money is hidden.
     */
    private List<ExtraCostDto> extraCosts;
    /** 등록일 yyyy-MM-dd — createdAt 없으면 null */
    private String  createdAt;
    /** 금액·입금 필드 노출 여부 */
    private boolean moneyVisible;

    /**
     * Convenience overload that shows all money fields, the same as passing true.
     */
    public static PartsDetailDto from(Parts p) {
        return from(p, true);
    }

    public static PartsDetailDto from(Parts p, boolean money) {
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // With money hidden, the extra costs are not read at all and an empty immutable list is
        // used. Otherwise they are sorted ascending by sortOrder, and a null sortOrder makes the
        // natural-order comparator throw.
        List<ExtraCostDto> extras = !money ? List.of() : p.getExtraCosts().stream()
                .sorted(Comparator.comparing(PartsExtraCost::getSortOrder))
                .map(ExtraCostDto::from)
                .collect(Collectors.toList());
        // The argument order must match the field declaration order, because @AllArgsConstructor
        // takes its parameters in that order. Swapping two values of the same type, such as two
        // BigDecimal amounts, would still compile but would put data in the wrong fields.
        // createdAt is taken from the date part through toLocalDate().toString(), which is also
        // yyyy-MM-dd.
        return new PartsDetailDto(
                p.getId(),
                PartsItemDto.derivePartsStatus(p),
                p.getShipper()  != null ? p.getShipper().getId()   : null,
                p.getShipper()  != null ? p.getShipper().getName() : null,
                p.getSupplier() != null ? p.getSupplier().getId()  : null,
                p.getSupplier() != null ? p.getSupplier().getName(): null,
                p.getBuyer()    != null ? p.getBuyer().getId()   : null,
                p.getBuyer()    != null ? p.getBuyer().getName() : null,
                p.getItemType(), p.getDescription(), p.getQty(), p.getHsCode(), p.getWeightKg(),
                p.getTaxType() != null ? p.getTaxType().name().toLowerCase() : null,
                p.getPurchasedAt()   != null ? p.getPurchasedAt().format(fmt) : null,
                money ? p.getPurchaseAmount()  : null,
                money ? p.getDepositAmount()   : null,
                money ? p.getInterimAmount()   : null,
                money ? p.getRemainderAmount() : null,
                money && p.getDepositPaidAt()   != null ? p.getDepositPaidAt().format(fmt)   : null,
                money && p.getInterimPaidAt()   != null ? p.getInterimPaidAt().format(fmt)   : null,
                money && p.getRemainderPaidAt() != null ? p.getRemainderPaidAt().format(fmt) : null,
                p.getCertDate()  != null ? p.getCertDate().format(fmt)  : null,
                p.getExportedAt() != null ? p.getExportedAt().format(fmt) : null,
                money ? p.getSaleAmountUsd()  : null,
                money ? p.getSaleAmountKrw()  : null,
                money ? p.getSaleDepositAmount()   : null,
                money ? p.getSaleInterimAmount()   : null,
                money ? p.getSaleRemainderAmount() : null,
                money && p.getSaleDepositReceivedAt()   != null ? p.getSaleDepositReceivedAt().format(fmt)   : null,
                money && p.getSaleInterimReceivedAt()   != null ? p.getSaleInterimReceivedAt().format(fmt)   : null,
                money && p.getSaleRemainderReceivedAt() != null ? p.getSaleRemainderReceivedAt().format(fmt) : null,
                p.getRemark(),
                extras,
                p.getCreatedAt() != null ? p.getCreatedAt().toLocalDate().toString() : null,
                money
        );
    }

    /**
     * Flat view of one extra cost. Its two flags are primitive booleans, so they never carry null.
     */
    @Getter
    @AllArgsConstructor
    public static class ExtraCostDto {
        private Long id;
        private String name;
        private BigDecimal amount;
        private String paidAt;
        private boolean vatRefundable;
        /** 입금 은행 */
        private String bank;
        /** 세금계산서 발행 여부 */
        private boolean taxInvoiceIssued;

        /**
         * Boolean.TRUE.equals maps a null or false vatRefundable or taxInvoiceIssued to false
         * without unboxing a null. paidAt is formatted as yyyy-MM-dd or left null, and the amount
         * is passed through unchanged.
         */
        public static ExtraCostDto from(PartsExtraCost ec) {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            return new ExtraCostDto(ec.getId(), ec.getName(), ec.getAmount(),
                    ec.getPaidAt() != null ? ec.getPaidAt().format(fmt) : null,
                    Boolean.TRUE.equals(ec.getVatRefundable()),
                    ec.getBank(),
                    Boolean.TRUE.equals(ec.getTaxInvoiceIssued()));
        }
    }
}
