/*
 * Turns a Vehicle entity into a flat response view. The static from method builds it in one call:
 * dates become yyyy-MM-dd text, stage and owner type become short lowercase codes via the two
 * switch helpers, document file keys become presence flags, and money amounts are nulled unless
 * the caller's flags allow them.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes fields in declaration order, and from passes its arguments by
 * position. Many neighbouring fields share a type, so moving or adding a field without matching
 * from shifts values silently.
 */
@Getter
@AllArgsConstructor
public class VehicleDto {
    private Long id;
    private String status;
    private String purchasedAt;
    private String createdAt;
    private String plateNo;
    private String vehicleName;
    private String vin;
    private Integer year;
    private String shipper;
    private String ownerType;
    private String malsoDate;
    private String certDate;
    /**
     * Filled from the vehicle's exportedAt date.
     */
    private String shipDate;
    private Boolean hasOwnerIdCard;
    private Boolean hasMalsoDoc;
    private Boolean hasVehicleReg;
    /**
     * Unlike the other has flags, this one is taken from the caller rather than from a file key.
     */
    private Boolean hasCertDoc;
    private Boolean hasTaxInvoice;
    private Boolean hasVehicleBizReg;
    private Integer mortgageCount;
    private Integer seizureCount;
    private String tradeType;
    private String managerName;
    private String supplier;
    private String buyer;
    private String ownerName;
    private String ownerAddress;
    private String make;
    private String color;
    private String fuelType;
    private Integer displacement;
    private Integer mileage;
    private String carType;
    private String transmission;
    private String firstRegistratedAt;
    private String taxType;
    private String hsCode;
    /**
     * This block, through saleCurrency, is null whenever from was called with money false,
     * whatever the vehicle holds.
     */
    private BigDecimal purchaseAmount;
    private BigDecimal depositAmount;
    private BigDecimal remainderAmount;
    private String purchaseBank;
    private BigDecimal declaredPrice;
    private BigDecimal saleAmountKrw;
    private BigDecimal saleAmountUsd;
    private String saleCurrency;
    /**
     * Always copied; only taxRefundAmount is hidden when taxRefund is false.
     */
    private String taxRefundMonth;
    private BigDecimal taxRefundAmount;
    private String certNo;
    private String blNo;
    private String remark;
    /**
     * These echo the caller's flags so a client can tell a hidden amount from an empty one, since
     * both arrive as null.
     */
    private boolean moneyVisible;
    private boolean taxRefundVisible;

    /**
     * The vehicle's stage and shipper must be non-null: mapStage switches on the stage, and the
     * shipper's name is read directly. Supplier, buyer, owner type, tax type and each date may be
     * null and yield null.
     */
    public static VehicleDto from(Vehicle v,
                                  boolean hasCertDoc,
                                  boolean money,
                                  boolean taxRefund) {
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // A file key counts as present only if it is non-null and not blank, so an empty or
        // all-space key gives false. Trade and tax types render as name().toLowerCase(), turning a
        // constant like A_B into a_b.
        return new VehicleDto(
                v.getId(),
                mapStage(v.getStage()),
                v.getPurchasedAt()  != null ? v.getPurchasedAt().format(fmt)  : null,
                v.getCreatedAt()    != null ? v.getCreatedAt().format(fmt)    : null,
                v.getPlateNo(),
                v.getDisplayName(),
                v.getVin(),
                v.getYear(),
                v.getShipper().getName(),
                mapOwnerType(v.getOwnerType()),
                v.getMalsoDate()    != null ? v.getMalsoDate().format(fmt)    : null,
                v.getCertDate()     != null ? v.getCertDate().format(fmt)     : null,
                v.getExportedAt()   != null ? v.getExportedAt().format(fmt)   : null,
                v.getOwnerIdCardKey()     != null && !v.getOwnerIdCardKey().isBlank(),
                v.getMalsoDocKey()        != null && !v.getMalsoDocKey().isBlank(),
                v.getVehicleRegFileKey()  != null && !v.getVehicleRegFileKey().isBlank(),
                hasCertDoc,
                v.getTaxInvoiceFileKey()     != null && !v.getTaxInvoiceFileKey().isBlank(),
                v.getVehicleBizRegFileKey()  != null && !v.getVehicleBizRegFileKey().isBlank(),
                v.getMortgageCount(),
                v.getSeizureCount(),
                v.getTradeTypeOrDefault().name().toLowerCase(),
                v.getManagerName(),
                v.getSupplier() != null ? v.getSupplier().getName() : null,
                v.getBuyer()    != null ? v.getBuyer().getName()    : null,
                v.getOwnerName(),
                v.getOwnerAddress(),
                v.getMake(),
                v.getColor(),
                v.getFuelType(),
                v.getDisplacement(),
                v.getMileage(),
                v.getCarType(),
                v.getTransmission(),
                v.getFirstRegistratedAt() != null ? v.getFirstRegistratedAt().format(fmt) : null,
                v.getTaxType() != null ? v.getTaxType().name().toLowerCase() : null,
                v.getHsCode(),
                money ?  v.getPurchaseAmount()  : null,
                money ?  v.getDepositAmount()   : null,
                money ?  v.getRemainderAmount() : null,
                money ?  v.getPurchaseBank()    : null,
                money ?  v.getDeclaredPrice()   : null,
                money ?  v.getSaleAmountKrw()   : null,
                money ?  v.getSaleAmountUsd()   : null,
                money ?  v.getSaleCurrency()    : null,
                v.getTaxRefundMonth(),
                taxRefund ? v.getTaxRefundAmount() : null,
                v.getCertNo(),
                v.getBlNo(),
                v.getRemark(),
                money,
                taxRefund
        );
    }

    /**
     * A null stage would throw NullPointerException here. The switch has no default, so it
     * compiles only while every VehicleStage constant is listed, and a new stage needs a case.
     * Example: BEFORE_REPORT gives pre_cert.
     */
    private static String mapStage(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "pre_malso";
            case BEFORE_REPORT         -> "pre_cert";
            case BEFORE_CERTIFICATE    -> "pre_ship";
            case COMPLETED      -> "done";
            case CANCELED       -> "canceled";
        };
    }

    /**
     * Null in gives null out; otherwise each constant maps to a fixed code, for example
     * SOLE_GENERAL_INVOICE gives sole_tax. As in mapStage, a new constant needs a case.
     */
    private static String mapOwnerType(VehicleOwnerType type) {
        if (type == null) return null;
        return switch (type) {
            case PERSONAL              -> "personal";
            case SOLE_GENERAL_INVOICE  -> "sole_tax";
            case SOLE_GENERAL_WASTE    -> "sole_waste";
            case SOLE_EXEMPT           -> "sole_exempt";
            case SOLE_SIMPLIFIED       -> "sole_simple";
            case SOLE_NO_PROOF         -> "sole_noproof";
            case CORP_PROFIT           -> "corp_profit";
            case CORP_NONPROFIT        -> "corp_nonprofit";
            case SOLE_ZERO_RATE        -> "sole_zero";
            case CORP_ZERO_RATE        -> "corp_zero";
            case SCRAP                 -> "scrap";
        };
    }
}
