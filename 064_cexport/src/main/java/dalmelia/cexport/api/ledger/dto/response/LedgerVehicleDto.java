/*
 * Flattens a Vehicle entity, with its shipper, supplier, buyer, extra costs and interim payments,
 * into a read-only response object made of strings, numbers and flags. Every date is formatted
 * with the shared FMT as yyyy-MM-dd, and a null date stays null. Enums become lowercase codes,
 * either through mapOwnerType and mapTaxType or through name().toLowerCase(). The three public
 * factories all delegate to one private from, and differ only in whether a
 * registration-application cert number or a list of tax refund documents is passed along.
 */
package dalmelia.cexport.api.ledger.dto.response;

import dalmelia.cexport.domain.vehicle.CertNo;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The Lombok constructor takes its arguments in field declaration order. Adding or reordering a
 * field means changing the argument list in the private from method to match. Many neighbouring
 * fields share the type String or BigDecimal, so a swapped pair would still compile.
 */
@Getter
@AllArgsConstructor
public class LedgerVehicleDto {
    private Long id;
    private Long shipperId;
    private String shipper;
    private String plateNo;
    private String vin;
    private String vehicle;
    private Integer year;
    private String ownerType;
    private String taxType;
    private String purchasedAt;
    private String purchaseSupplier;
    private Long supplierId;
    private BigDecimal purchaseAmount;  // 차량 원가
    private String exportedAt;
    private String buyer;
    private BigDecimal saleAmountUsd;
    private BigDecimal saleAmountKrw;
    private BigDecimal shippingCost;
    private BigDecimal otherCost;       // 기타비용 총계
    private BigDecimal depositAmount;
    private BigDecimal interimAmount;
    private BigDecimal remainderAmount;
    private String depositPaidAt;       // 계약금 지급일
    private String interimPaidAt;       // 중도금 지급일
    private String remainderPaidAt;     // 잔금 지급일
    /**
     * Per-cost detail is copied in the entity's list order. Its amounts are not checked against
     * otherCost here.
     */
    private List<ExtraItemDto> extraItems;     // 기타 비용 개별 내역 (부가세 환급 여부 포함)
    private List<InterimItemDto> interimPayments; // 중도금 차수별 내역
    private BigDecimal saleDepositAmount;
    private BigDecimal saleInterimAmount;
    private BigDecimal saleRemainderAmount;
    private String saleDepositReceivedAt;
    private String saleInterimReceivedAt;
    private String saleRemainderReceivedAt;
    private String saleRemainderDueDate;
    private String saleCurrency;
    private BigDecimal saleExchangeRate;
    private Long buyerId;
    private String ownerName;
    private String ownerSsn;
    private String ownerAddress;
    private String remark;
    private String createdAt;  // 등록일 (yyyy-MM-dd)
    private BigDecimal declaredPrice;
    private String taxRefundMonth;            // 관부가세 환급월
    private BigDecimal taxRefundAmount;       // 관부가세 환급액
    private BigDecimal extraTaxRefundAmount;  // 기타비용 환급액
    private String purchaseBank;              // 상품대 출금 계좌
    private String saleBank;                  // 판매 대금 입금 계좌
    private String extraCostBank;             // 기타비용 출금 계좌
    private String vatRefundBank;             // 부가세 환급 입금 계좌
    private String extraVatRefundBank;        // 기타비용 부가세 환급 입금 계좌
    private Integer mortgageCount;            // 저당 등록 건수
    private Integer seizureCount;             // 압류 등록 건수
    private String tradeType;
    private BigDecimal advanceRecoveryAmount;       // 회수 선급금
    private String advanceRecoveryAccountType;      // 회수 입금 계좌 종류 (소문자 enum 이름)
    /**
     * Derived from the vehicle stage (stage == CANCELED) rather than stored on the entity.
     */
    private boolean canceled;                 // 취소 여부
    private String certDate;
    private String certNo;
    private String malsoDate;

    // 위탁 판매 여부와 위탁 수수료
    private boolean consignment;
    private BigDecimal consignmentFee;

    private String consignmentBank;            // 위탁수수료 계좌
    private String consignmentFeeReceivedAt;   // 위탁수수료 입금일
    private BigDecimal saleDepositApplied;     // 매출 계약금 전용 금액
    /**
     * Null both when there is no buyer and when the buyer has no shipper.
     */
    private Long buyerShipperId;               // 매수인의 화주 id (없으면 null)
    // 임시 매수인 여부 (매수인이 없으면 false)
    private boolean buyerTemporary;
    private List<String> taxRefundDocs;  // 관부가세 환급 서류 목록

    /**
     * Shared by every factory call. DateTimeFormatter is immutable, so a static instance can serve
     * concurrent requests.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * In records built by from, taxInvoiceIssued is never null because a null source becomes
     * false. vatRefundable is passed through unchanged and may be null.
     */
    public record ExtraItemDto(String name, BigDecimal amount, String paidAt, Boolean vatRefundable, String bank,
                               Boolean taxInvoiceIssued) {}
    public record InterimItemDto(BigDecimal amount, String paidAt) {}

    /**
     * Leaves certNo to the vehicle's own number and leaves taxRefundDocs null.
     */
    public static LedgerVehicleDto from(Vehicle v) {
        return from(v, null);
    }

    /**
     * @param certAppCertNo 등록 신청의 등록증번호 (차량 본체 certNo 보다 우선)
     */
    public static LedgerVehicleDto from(Vehicle v, String certAppCertNo) {
        return from(v, certAppCertNo, null);
    }

    /**
     * The only factory that fills taxRefundDocs. The cert number comes from the vehicle alone.
     */
    public static LedgerVehicleDto forTaxRefund(Vehicle v, List<String> taxRefundDocs) {
        return from(v, null, taxRefundDocs);
    }

    /**
     * The shipper and both collections are dereferenced without null checks, so callers must
     * supply a vehicle that has a shipper and non-null extra-cost and interim-payment lists.
     */
    private static LedgerVehicleDto from(Vehicle v, String certAppCertNo, List<String> taxRefundDocs) {
        // Stream.toList returns an unmodifiable list, so callers cannot add to the returned items.
        List<ExtraItemDto> extras = v.getExtraCosts().stream()
                .map(e -> new ExtraItemDto(e.getName(), e.getAmount(),
                        e.getPaidAt() != null ? e.getPaidAt().format(FMT) : null,
                        e.getVatRefundable(), e.getBank(), Boolean.TRUE.equals(e.getTaxInvoiceIssued())))
                .toList();

        // Each interim payment keeps its own amount and date. The aggregate interimAmount and
        // interimPaidAt are copied separately below.
        List<InterimItemDto> interims = v.getInterimPayments().stream()
                .map(p -> new InterimItemDto(p.getAmount(),
                        p.getPaidAt() != null ? p.getPaidAt().format(FMT) : null))
                .toList();

        // Supplier and buyer are each null-guarded per field, so a missing one yields null names
        // and ids. createdAt is a date-time and is cut to its date part before formatting.
        // tradeType goes through getTradeTypeOrDefault, so it is always filled.
        // advanceRecoveryAccountType stays null when absent.
        return new LedgerVehicleDto(
                v.getId(),
                v.getShipper().getId(),
                v.getShipper().getName(),
                v.getPlateNo(),
                v.getVin(),
                v.getDisplayName(),
                v.getYear(),
                mapOwnerType(v.getOwnerType()),
                mapTaxType(v.getTaxType()),
                v.getPurchasedAt() != null ? v.getPurchasedAt().format(FMT) : null,
                v.getSupplier() != null ? v.getSupplier().getName() : null,
                v.getSupplier() != null ? v.getSupplier().getId() : null,
                v.getPurchaseAmount(),
                v.getExportedAt() != null ? v.getExportedAt().format(FMT) : null,
                v.getBuyer() != null ? v.getBuyer().getName() : null,
                v.getSaleAmountUsd(),
                v.getSaleAmountKrw(),
                v.getShippingCost(),
                v.getOtherCost(),
                v.getDepositAmount(),
                v.getInterimAmount(),
                v.getRemainderAmount(),
                v.getDepositPaidAt() != null ? v.getDepositPaidAt().format(FMT) : null,
                v.getInterimPaidAt() != null ? v.getInterimPaidAt().format(FMT) : null,
                v.getRemainderPaidAt() != null ? v.getRemainderPaidAt().format(FMT) : null,
                extras,
                interims,
                v.getSaleDepositAmount(),
                v.getSaleInterimAmount(),
                v.getSaleRemainderAmount(),
                v.getSaleDepositReceivedAt() != null ? v.getSaleDepositReceivedAt().format(FMT) : null,
                v.getSaleInterimReceivedAt() != null ? v.getSaleInterimReceivedAt().format(FMT) : null,
                v.getSaleRemainderReceivedAt() != null ? v.getSaleRemainderReceivedAt().format(FMT) : null,
                v.getSaleRemainderDueDate() != null ? v.getSaleRemainderDueDate().format(FMT) : null,
                v.getSaleCurrency(),
                v.getSaleExchangeRate(),
                v.getBuyer() != null ? v.getBuyer().getId() : null,
                v.getOwnerName(),
                v.getOwnerSsn(),
                v.getOwnerAddress(),
                v.getRemark(),
                v.getCreatedAt() != null ? v.getCreatedAt().toLocalDate().format(FMT) : null,
                v.getDeclaredPrice(),
                v.getTaxRefundMonth(),
                v.getTaxRefundAmount(),
                v.getExtraTaxRefundAmount(),
                v.getPurchaseBank(),
                v.getSaleBank(),
                v.getExtraCostBank(),
                v.getVatRefundBank(),
                v.getExtraVatRefundBank(),
                v.getMortgageCount(),
                v.getSeizureCount(),
                v.getTradeTypeOrDefault().name().toLowerCase(),
                v.getAdvanceRecoveryAmount(),
                v.getAdvanceRecoveryAccountType() != null
                        ? v.getAdvanceRecoveryAccountType().name().toLowerCase() : null,
                v.getStage() == VehicleStage.CANCELED,
                v.getCertDate() != null ? v.getCertDate().format(FMT) : null,
                resolveCertNo(certAppCertNo, v.getCertNo()),
                v.getMalsoDate() != null ? v.getMalsoDate().format(FMT) : null,
                v.isConsignment(),
                v.getConsignmentFee(),
                v.getConsignmentBank(),
                v.getConsignmentFeeReceivedAt() != null ? v.getConsignmentFeeReceivedAt().format(FMT) : null,
                v.getSaleDepositApplied(),
                (v.getBuyer() != null && v.getBuyer().getShipper() != null) ? v.getBuyer().getShipper().getId() : null,
                v.getBuyer() != null && v.getBuyer().isTemporary(),
                taxRefundDocs
        );
    }

    /**
     * 등록증번호 결정 — CertNo.realOrNull 이 null 을 주는 번호는 건너뛴다.
     * 우선순위: 등록 신청 certNo → 차량 본체 certNo → null.
     */
    public static String resolveCertNo(String certAppCertNo, String vehicleCertNo) {
        // The first number that CertNo.realOrNull accepts wins. For example, if the application
        // number is rejected and the vehicle's number is accepted, the vehicle's normalized value
        // is returned. If both are rejected, the result is null. The value returned is
        // realOrNull's output, not the raw input.
        String real = CertNo.realOrNull(certAppCertNo);
        if (real != null) return real;
        real = CertNo.realOrNull(vehicleCertNo);
        if (real != null) return real;
        return null;
    }

    /**
     * An exhaustive switch expression over the enum with no default, so adding a VehicleOwnerType
     * constant without a case here fails compilation. The codes are not simply lowercased names:
     * SOLE_GENERAL_INVOICE becomes "sole_tax" and SOLE_NO_PROOF becomes "sole_noproof", so
     * changing a string changes the API output.
     */
    private static String mapOwnerType(VehicleOwnerType type) {
        if (type == null) return null;
        return switch (type) {
            case PERSONAL -> "personal";
            case SOLE_GENERAL_INVOICE -> "sole_tax";
            case SOLE_GENERAL_WASTE -> "sole_waste";
            case SOLE_EXEMPT -> "sole_exempt";
            case SOLE_SIMPLIFIED -> "sole_simple";
            case SOLE_NO_PROOF -> "sole_noproof";
            case CORP_PROFIT -> "corp_profit";
            case CORP_NONPROFIT -> "corp_nonprofit";
            case SOLE_ZERO_RATE -> "sole_zero";
            case CORP_ZERO_RATE -> "corp_zero";
            case SCRAP -> "scrap";
        };
    }

    /**
     * These codes currently equal the lowercased constant names. Spelling them out keeps the
     * output fixed if a constant is renamed, and the switch has no default, so a new TaxType
     * constant must be added here before the code compiles.
     */
    private static String mapTaxType(TaxType type) {
        if (type == null) return null;
        return switch (type) {
            case WASTE -> "waste";
            case INVOICE -> "invoice";
            case EXEMPT -> "exempt";
            case SIMPLIFIED -> "simplified";
            case NONE -> "none";
        };
    }
}
