/*
 * Flattens a Vehicle entity into an immutable response object for the vehicle API. Dates become
 * yyyy-MM-dd strings, enums become lowercase or short codes, stored file keys become presence
 * flags, and linked shipper, supplier and buyer become id and name pairs. The overloaded from
 * methods all end in the five-argument version. The shorter ones fill in hasCertDoc false, blNo
 * and certApplicationId null, and moneyVisible true. That version hides money and payment data
 * when asked and converts extra costs through the nested ExtraCostDto.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.api.process.print.VehicleHsCbmUtil;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleExtraCost;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.util.StringUtils;

/**
 * Every field is final and set only by the Lombok all-args constructor, whose parameters follow
 * field declaration order. The positional call in from must therefore list values in exactly this
 * order, and a new field needs its argument inserted at the same position.
 */
@Getter
@AllArgsConstructor
public class VehicleDetailDto {

    private final Long id;
    private final String stage;
    /**
     * Copied directly from Vehicle.isMalsoPrinted, independent of the stage code.
     */
    private final boolean malsoPrinted;

    private final String plateNo;
    private final String vin;
    private final String make;
    private final String model;
    private final String nameEn;
    private final Integer year;
    private final String color;
    private final Integer displacement;
    private final String fuelType;
    private final String hsCode;
    /**
     * Not read from the entity but computed on each call by VehicleHsCbmUtil.computeHs10 from fuel
     * type, displacement and seating, so it can differ from the stored hsCode above it.
     */
    private final String hsCodeAuto;
    private final String carType;
    private final String vehicleUse;
    private final Integer weightKg;

    private final String engineType;
    private final String firstRegistratedAt;     // "yyyy-MM-dd"
    private final String manufactureYearMonth;
    private final Integer seating;
    private final Integer maxLoadKg;
    private final String power;
    private final String approvalNo;
    private final String transmission;
    private final Integer lengthMm;
    private final Integer widthMm;
    private final Integer heightMm;

    // ── 소유자 ──
    private final String ownerType;       // VehicleOwnerType 매핑 코드 (personal, sole_*, corp_*, scrap)
    private final String ownerName;
    /**
     * Only the result of maskSsn is stored here; from never copies the owner's raw SSN into this
     * object.
     */
    private final String ownerSsnMasked;
    private final String ownerAddress;
    private final Integer mileage;
    private final String taxType;         // "tax_invoice", "simple", "waste_resource", "no_proof", "exempt"

    // ── 매매용 매입 ──
    private final String purchasedAt;
    /**
     * Null when moneyVisible is false, whatever the entity holds.
     */
    private final BigDecimal purchaseAmount;

    // ── 거래처 ──
    private final Long   shipperId;
    /**
     * Each id and name pair is taken from the same related entity and is null together when that
     * entity is absent.
     */
    private final String shipperName;
    private final Long   supplierId;
    private final String supplierName;
    private final Long   buyerId;
    private final String buyerName;

    // ── 수출/매도 ──
    private final String exportedAt;
    /**
     * This field and every amount through otherCost are null when moneyVisible is false.
     */
    private final BigDecimal saleAmountUsd;
    private final BigDecimal saleAmountKrw;
    private final BigDecimal shippingCost;
    private final BigDecimal otherCost;

    // ── 입금 ──
    private final BigDecimal depositAmount;
    private final BigDecimal interimAmount;
    private final BigDecimal remainderAmount;
    /**
     * These paid-at dates are hidden with the amounts: null when moneyVisible is false, even if
     * the entity has a date.
     */
    private final String depositPaidAt;
    private final String interimPaidAt;
    private final String remainderPaidAt;

    // ── 매도 입금 ──
    private final BigDecimal saleDepositAmount;
    private final BigDecimal saleInterimAmount;
    private final BigDecimal saleRemainderAmount;
    private final String saleDepositReceivedAt;
    private final String saleInterimReceivedAt;
    private final String saleRemainderReceivedAt;
    /**
     * Currency and exchange rate are not amounts, but they are still gated by moneyVisible.
     */
    private final String saleCurrency;
    private final BigDecimal saleExchangeRate;
    /**
     * Not gated by moneyVisible; it is always copied as is.
     */
    private final String remark;

    // ── 증빙 서류 ──
    private final String malsoDate;
    private final String certDate;
    /**
     * Each file flag here and below, apart from hasCertDoc, is true only when the matching file
     * key has text (not null, not empty and not only whitespace), so a blank key counts as no
     * file.
     */
    private final boolean hasOwnerIdCard;         // 소유자 신분증
    private final boolean hasVehicleReg;          // 자동차등록원부
    private final boolean hasMalsoFile;
    private final boolean hasTaxInvoice;          // 세금계산서 파일 존재 여부
    private final String  taxInvoiceIssueDate;    // 세금계산서 작성일자 yyyy-MM-dd (미입력=null)
    private final boolean hasVehicleBizReg;            // 사업자등록증
    private final boolean hasPurchaseConfirmation;     // 매입확인서
    private final boolean hasMaemaeContract;           // 매매계약서
    private final boolean hasNonBizConfirmation;       // 비사업자 확인 서류
    private final boolean hasCertDoc;                  // 인증 서류 존재 여부 (호출자가 결정)

    // ── 기타 서류 ──
    private final boolean hasEtcDoc;

    // ── B/L ──
    private final boolean hasBlDoc;      // B/L 파일 존재 여부
    /**
     * Copied as is, so it stays null when the entity has no count rather than becoming zero.
     */
    private final Integer mortgageCount; // 저당 건수
    private final Integer seizureCount;  // 압류 건수

    // ── 추가 비용 항목 ──
    private final List<ExtraCostDto> extraCosts;

    // ── B/L 번호 ──
    private final String blNo;

    // 인증 신청 id — 없으면 null.
    private final Long certApplicationId;

    //   - createdAt    : 차량 등록일 (yyyy-MM-dd, LocalDateTime.toLocalDate)
    //   - tradeType    : 거래 유형 (enum name 소문자)
    private final String createdAt;
    private final String tradeType;

    /**
     * Gated by moneyVisible. The account type below is also null when hidden or when the entity
     * has none.
     */
    private final BigDecimal advanceRecoveryAmount;
    // 회수금 입금계좌 타입 (enum name 소문자)
    private final String advanceRecoveryAccountType;

    // ── 담당 매니저 ──
    private final String managerName;
    private final Long managerUserId;

    // ── 위탁비용 + 위탁 여부 ──
    private final BigDecimal consignmentFee;
    /**
     * The consignment flag is always exposed, while consignmentFee and saleDepositApplied are null
     * when moneyVisible is false.
     */
    private final boolean consignment;
    private final BigDecimal saleDepositApplied;

    // 금액 필드 노출 여부. false 면 금액 필드는 null, extraCosts 는 빈 목록.
    private final boolean moneyVisible;

    /**
     * Equivalent to from(v, false, null, null, true): no certificate document, no B/L number or
     * application id, and money fields visible.
     */
    public static VehicleDetailDto from(Vehicle v) {
        return from(v, false);
    }

    /**
     * @param hasCertDoc 인증 서류 존재 여부.
     */
    public static VehicleDetailDto from(Vehicle v, boolean hasCertDoc) {
        // Leaves blNo and certApplicationId null and keeps money fields visible.
        return from(v, hasCertDoc, null, null);
    }

    public static VehicleDetailDto from(Vehicle v, boolean hasCertDoc, String blNo) {
        return from(v, hasCertDoc, blNo, null);
    }

    public static VehicleDetailDto from(Vehicle v, boolean hasCertDoc, String blNo, Long certApplicationId) {
        // Money fields default to visible here, so callers must use the five-argument form to hide
        // them.
        return from(v, hasCertDoc, blNo, certApplicationId, true);
    }

    /**
     * @param moneyVisible 금액 필드 가시성. false 면 금액·입금일 필드를 null 로, extraCosts 를 빈 목록으로 채운다.
     *                     비금전 필드는 그대로.
     */
    public static VehicleDetailDto from(Vehicle v, boolean hasCertDoc, String blNo, Long certApplicationId,
                                        boolean moneyVisible) {
        // One formatter serves every LocalDate field. createdAt is converted separately through
        // toLocalDate().toString(), which gives the same yyyy-MM-dd shape for four-digit years.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // When money is hidden, the entity's extra costs are not read at all and an immutable
        // empty list is used. When visible, getExtraCosts must not return null, and
        // stream().toList() yields an unmodifiable list.
        List<ExtraCostDto> extras = moneyVisible
                ? v.getExtraCosts().stream().map(ExtraCostDto::from).toList()
                : List.of();
        // Arguments are positional and must match field declaration order exactly, so a swap
        // between two fields of the same type would compile and silently mislabel data.
        return new VehicleDetailDto(
                v.getId(),
                mapStage(v.getStage()),
                v.isMalsoPrinted(),

                v.getPlateNo(),
                v.getVin(),
                v.getMake(),
                v.getModel(),
                v.getNameEn(),
                v.getYear(),
                v.getColor(),
                v.getDisplacement(),
                v.getFuelType(),
                v.getHsCode(),
                dalmelia.cexport.api.process.print.VehicleHsCbmUtil.computeHs10(
                        v.getFuelType(), v.getDisplacement(), v.getSeating()),
                v.getCarType(),
                v.getVehicleUse(),
                v.getWeightKg(),
                v.getEngineType(),
                v.getFirstRegistratedAt() != null
                        ? v.getFirstRegistratedAt().format(fmt)
                        : null,
                v.getManufactureYearMonth(),
                v.getSeating(),
                v.getMaxLoadKg(),
                v.getPower(),
                v.getApprovalNo(),
                v.getTransmission(),
                v.getLengthMm(),
                v.getWidthMm(),
                v.getHeightMm(),
                mapOwnerType(v.getOwnerType()),
                v.getOwnerName(),
                maskSsn(v.getOwnerSsn()),
                v.getOwnerAddress(),
                v.getMileage(),
                v.getTaxType() != null ? mapTaxType(v.getTaxType()) : null,
                v.getPurchasedAt() != null
                        ? v.getPurchasedAt().format(fmt) : null,
                moneyVisible ? v.getPurchaseAmount() : null,
                v.getShipper() != null ? v.getShipper().getId() : null,
                v.getShipper() != null ? v.getShipper().getName() : null,
                v.getSupplier() != null ? v.getSupplier().getId() : null,
                v.getSupplier() != null ? v.getSupplier().getName() : null,
                v.getBuyer() != null ? v.getBuyer().getId() : null,
                v.getBuyer() != null ? v.getBuyer().getName() : null,
                v.getExportedAt() != null
                        ? v.getExportedAt().format(fmt) : null,
                moneyVisible ? v.getSaleAmountUsd() : null,
                moneyVisible ? v.getSaleAmountKrw() : null,
                moneyVisible ? v.getShippingCost() : null,
                moneyVisible ? v.getOtherCost() : null,
                moneyVisible ? v.getDepositAmount() : null,
                moneyVisible ? v.getInterimAmount() : null,
                moneyVisible ? v.getRemainderAmount() : null,
                moneyVisible && v.getDepositPaidAt() != null
                        ? v.getDepositPaidAt().format(fmt) : null,
                moneyVisible && v.getInterimPaidAt() != null
                        ? v.getInterimPaidAt().format(fmt) : null,
                moneyVisible && v.getRemainderPaidAt() != null
                        ? v.getRemainderPaidAt().format(fmt) : null,
                moneyVisible ? v.getSaleDepositAmount() : null,
                moneyVisible ? v.getSaleInterimAmount() : null,
                moneyVisible ? v.getSaleRemainderAmount() : null,
                moneyVisible && v.getSaleDepositReceivedAt() != null ? v.getSaleDepositReceivedAt().format(fmt) : null,
                moneyVisible && v.getSaleInterimReceivedAt() != null ? v.getSaleInterimReceivedAt().format(fmt) : null,
                moneyVisible && v.getSaleRemainderReceivedAt() != null ? v.getSaleRemainderReceivedAt().format(fmt) : null,
                moneyVisible ? v.getSaleCurrency() : null,
                moneyVisible ? v.getSaleExchangeRate() : null,
                v.getRemark(),
                v.getMalsoDate() != null
                        ? v.getMalsoDate().format(fmt) : null,
                v.getCertDate() != null
                        ? v.getCertDate().format(fmt) : null,
                StringUtils.hasText(v.getOwnerIdCardKey()),
                StringUtils.hasText(v.getVehicleRegFileKey()),
                StringUtils.hasText(v.getMalsoDocKey()),
                StringUtils.hasText(v.getTaxInvoiceFileKey()),
                v.getTaxInvoiceIssueDate() != null
                        ? v.getTaxInvoiceIssueDate().format(fmt) : null,
                StringUtils.hasText(v.getVehicleBizRegFileKey()),
                StringUtils.hasText(v.getPurchaseConfirmationFileKey()),
                StringUtils.hasText(v.getMaemaeContractFileKey()),
                StringUtils.hasText(v.getNonBizConfirmationFileKey()),
                hasCertDoc,
                StringUtils.hasText(v.getEtcDocKey()),
                StringUtils.hasText(v.getBlDocKey()),
                v.getMortgageCount(),
                v.getSeizureCount(),
                extras,
                blNo,
                certApplicationId,
                v.getCreatedAt() != null ? v.getCreatedAt().toLocalDate().toString() : null,
                v.getTradeTypeOrDefault().name().toLowerCase(),
                moneyVisible ? v.getAdvanceRecoveryAmount() : null,
                moneyVisible && v.getAdvanceRecoveryAccountType() != null
                        ? v.getAdvanceRecoveryAccountType().name().toLowerCase() : null,
                v.getManagerName(),
                v.getManagerUserId(),
                moneyVisible ? v.getConsignmentFee() : null,
                v.isConsignment(),
                moneyVisible ? v.getSaleDepositApplied() : null,
                moneyVisible
        );
    }

    /**
     * Returns null for null or blank input. Otherwise the result always ends in six asterisks:
     * "12-345" has idx 2 and gives "12-3******", "12-" gives "12-******", and "12345" gives
     * "******".
     */
    private static String maskSsn(String ssn) {
        if (ssn == null || ssn.isBlank()) return null;
        // Keeps everything up to the first character after the hyphen and masks the rest.
        // Without a hyphen the whole value is masked.
        int idx = ssn.indexOf('-');
        if (idx < 0) return "******";
        // Needed when the hyphen is the last character: substring(0, idx + 2) would then exceed
        // the length and throw StringIndexOutOfBoundsException.
        if (ssn.length() <= idx + 1) return ssn.substring(0, idx + 1) + "******";
        return ssn.substring(0, idx + 2) + "******";
    }

    /**
     * Stage must be non-null, because a switch on a null enum throws NullPointerException. The
     * switch expression has no default, so a new VehicleStage constant must be mapped here for
     * this to compile.
     */
    private static String mapStage(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "pre_malso";
            case BEFORE_REPORT         -> "pre_cert";
            case BEFORE_CERTIFICATE    -> "pre_ship";
            case COMPLETED             -> "done";
            case CANCELED              -> "canceled";
        };
    }

    /**
     * Unlike mapStage, this returns null for a null owner type instead of throwing. Every
     * VehicleOwnerType constant is listed, so a new one must be added here to compile.
     */
    private static String mapOwnerType(VehicleOwnerType type) {
        if (type == null) return null;
        return switch (type) {
            case PERSONAL               -> "personal";
            case SOLE_GENERAL_INVOICE   -> "sole_tax";
            case SOLE_GENERAL_WASTE     -> "sole_waste";
            case SOLE_EXEMPT            -> "sole_exempt";
            case SOLE_SIMPLIFIED        -> "sole_simple";
            case SOLE_NO_PROOF          -> "sole_noproof";
            case CORP_PROFIT            -> "corp_profit";
            case CORP_NONPROFIT         -> "corp_nonprofit";
            // 개인사업자 영세율 / 법인사업자 영세율
            case SOLE_ZERO_RATE         -> "sole_zero";
            case CORP_ZERO_RATE         -> "corp_zero";
            case SCRAP                  -> "scrap";
        };
    }

    /** 세금 증빙 종류 영문 코드 매핑 */
    private static String mapTaxType(TaxType taxType) {
        // The caller checks for null before calling, so taxType is never null here. The switch is
        // exhaustive with no default, so a new TaxType constant requires a new code here.
        return switch (taxType) {
            case INVOICE    -> "tax_invoice";
            case SIMPLIFIED -> "simple";
            case WASTE      -> "waste_resource";
            case NONE       -> "no_proof";
            case EXEMPT     -> "exempt";
        };
    }

    /**
     * Built only when moneyVisible is true. Its amount is not gated itself, because hidden details
     * simply produce no ExtraCostDto objects.
     */
    @Getter
    @AllArgsConstructor
    public static class ExtraCostDto {
        private final Long id;
        private final String name;
        private final BigDecimal amount;
        private final String paidAt;          // ISO yyyy-MM-dd or null
        /**
         * getVatRefundable returns a nullable Boolean; null is treated as false.
         */
        private final boolean vatRefundable;
        private final String bank;
        private final boolean taxInvoiceIssued; // 세금계산서 발행 여부

        /**
         * Both nullable Boolean flags collapse to plain false when null: one through an explicit
         * null check, the other through Boolean.TRUE.equals. paidAt uses ISO_LOCAL_DATE, which
         * matches the outer yyyy-MM-dd format for four-digit years.
         */
        public static ExtraCostDto from(VehicleExtraCost ec) {
            LocalDate paid = ec.getPaidAt();
            return new ExtraCostDto(
                    ec.getId(),
                    ec.getName(),
                    ec.getAmount(),
                    paid != null ? paid.format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE) : null,
                    ec.getVatRefundable() != null && ec.getVatRefundable(),
                    ec.getBank(),
                    java.lang.Boolean.TRUE.equals(ec.getTaxInvoiceIssued())
            );
        }
    }
}
