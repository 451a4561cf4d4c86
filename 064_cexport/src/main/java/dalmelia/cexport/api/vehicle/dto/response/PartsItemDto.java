/*
 * Builds the API view of one Parts record. The static from copies its fields, turns dates into
 * yyyy-MM-dd text, lowercases the tax type name, and reduces shipper, supplier and buyer to their
 * names. Money fields are set to null unless the caller passes money, and the tax refund amount is
 * set to null unless it passes taxRefund. The status comes from derivePartsStatus, and both flags
 * are sent back so a client can tell a hidden value from an empty one.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.Parts;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.util.StringUtils;

@Getter
@AllArgsConstructor
public class PartsItemDto {

    private Long id;

    /** pre_cert(미인증) / pre_ship(통관 전) / done(선적 완료) */
    private String status;

    /**
     * Read as parts.getShipper().getName() with no null check, so from requires a shipper, while a
     * null supplier or buyer just gives a null name.
     */
    private String shipper;
    private String itemType;
    private String description;
    private Integer qty;
    private String hsCode;
    /**
     * Lowercased enum constant name, or null when the part has no tax type.
     */
    private String taxType;
    private String purchasedAt;
    private String createdAt;

    /** money 가 false 면 null */
    private BigDecimal purchaseAmount;

    private String certDate;
    private String exportedAt;

    /** money 가 false 면 null */
    private BigDecimal saleAmountUsd;
    /** money 가 false 면 null */
    private BigDecimal saleAmountKrw;

    /** 인증서 파일 유무 */
    private boolean hasCertDoc;

    private String supplier;
    private String buyer;
    private Integer weightKg;
    /**
     * Like the commented money fields, the deposit and remainder amounts are also null when money
     * is false.
     */
    private BigDecimal depositAmount;
    private BigDecimal remainderAmount;

    /** money 가 false 면 null */
    private String purchaseBank;
    /** money 가 false 면 null */
    private String saleBank;
    /** taxRefund 가 false 면 null */
    private BigDecimal taxRefundAmount;

    private String remark;

    /**
     * Echo the money and taxRefund arguments, so a null amount with moneyVisible true means the
     * value is really missing, not hidden.
     */
    private boolean moneyVisible;
    private boolean taxRefundVisible;

    public static PartsItemDto from(Parts parts, boolean money, boolean taxRefund) {
        // A new formatter is built on each call and used for the purchase, creation, certificate
        // and export dates alike.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // @AllArgsConstructor takes fields in declaration order, so these arguments must stay in
        // the same order as the fields; moving a String or BigDecimal field would silently shift
        // values into neighbours of the same type.
        return new PartsItemDto(
                parts.getId(),
                derivePartsStatus(parts),
                parts.getShipper().getName(),
                parts.getItemType(),
                parts.getDescription(),
                parts.getQty(),
                parts.getHsCode(),
                parts.getTaxType() != null ? parts.getTaxType().name().toLowerCase() : null,
                parts.getPurchasedAt() != null ? parts.getPurchasedAt().format(fmt) : null,
                parts.getCreatedAt() != null ? parts.getCreatedAt().format(fmt) : null,
                money ? parts.getPurchaseAmount() : null,
                parts.getCertDate() != null ? parts.getCertDate().format(fmt) : null,
                parts.getExportedAt() != null ? parts.getExportedAt().format(fmt) : null,
                money ? parts.getSaleAmountUsd() : null,
                money ? parts.getSaleAmountKrw() : null,
                StringUtils.hasText(parts.getCertDocKey()),
                parts.getSupplier() != null ? parts.getSupplier().getName() : null,
                parts.getBuyer() != null ? parts.getBuyer().getName() : null,
                parts.getWeightKg(),
                money ? parts.getDepositAmount() : null,
                money ? parts.getRemainderAmount() : null,
                money ? parts.getPurchaseBank() : null,
                money ? parts.getSaleBank() : null,
                taxRefund ? parts.getTaxRefundAmount() : null,
                parts.getRemark(),
                money,
                taxRefund
        );
    }

    /**
     * 부품 상태.
     * - 선적일(exportedAt) 있음  → "done"
     * - 인증서 수령일(certDate) 있음 → "pre_ship"
     * - 둘 다 없음             → "pre_cert"
     */
    public static String derivePartsStatus(Parts p) {
        // Export is checked first, so a part with both an export date and a cert date is "done".
        // With only a cert date it falls to "pre_ship", and with neither it is "pre_cert".
        if (p.getExportedAt() != null) return "done";
        if (p.getCertDate() != null) return "pre_ship";
        return "pre_cert";
    }
}
