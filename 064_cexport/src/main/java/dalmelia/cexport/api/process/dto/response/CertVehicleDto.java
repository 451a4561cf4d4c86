/*
 * Flattens a Vehicle and its optional CertApplication into one read-only row of strings, numbers
 * and ids for the certificate view. The static from method derives a three-way status and chooses
 * between application and vehicle values where both hold the same item. It also formats dates as
 * yyyy-MM-dd and maps the owner type to its UI value through mapOwnerType. A null certApp is
 * allowed: every field taken from the application then becomes null, except includeEnglishReg,
 * which becomes false.
 */
package dalmelia.cexport.api.process.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok builds the only constructor from the fields in declaration order, and from passes its
 * arguments by position. Adding, removing or reordering a field therefore means changing that call
 * to match, and two neighbouring fields of the same type would still compile if swapped.
 */
@Getter
@AllArgsConstructor
public class CertVehicleDto {
    private Long id;
    private String plateNo;
    private String vin;
    private String vehicle;
    private Integer year;

    private Long shipperId;
    private String shipper;
    private String buyer;
    private String buyerCountry;
    private String shipType;
    private String customsAgent;

    /**
     * Machine value waiting, processing or done; statusLabel holds the matching Korean text, and
     * from always sets the two together.
     */
    private String status;
    private String statusLabel;
    private String appliedAt;
    private String completedAt;
    private String certDate;
    /** 반출확인일 — Vehicle.exportedAt */
    private String shipDate;
    private String certNo;
    private String blNo;

    private Long buyerId;
    private Long supplierId;
    private String supplierName;
    private String exportPort;
    private String containerNo;
    private String sealNo;

    /** 매출자 정보 — Shipper에서 추출 */
    private String shipperAddress;   // 매출자 주소 = Shipper.address
    private String shipperTaxId;     // 사업자번호 = Shipper.businessNo
    private String shipperTel;       // 연락처 = Shipper.phone
    private String shipperFax;       // 팩스 = Shipper.fax
    private String shipperEmail;     // 이메일 = Shipper.email

    /** 선적 정보 */
    private String fuelType;         // 연료 = Vehicle.fuelType
    private Integer displacement;    // 배기량(cc) = Vehicle.displacement
    private Integer weightKg;        // 중량(kg) = Vehicle.weightKg
    private Integer lengthMm;        // 전장 = Vehicle.lengthMm
    private Integer widthMm;         // 전폭 = Vehicle.widthMm
    private Integer heightMm;        // 전고 = Vehicle.heightMm

    // 말소증 S3 키
    private String malsoDocKey;

    // 연결된 CertApplication id
    private Long certApplicationId;

    // 판매금액 (USD) — Vehicle.saleAmountUsd
    private BigDecimal saleAmountUsd;

    // 소유자 정보
    // UI 값 — personal / sole_tax / sole_waste / sole_exempt /
    //                  sole_simple / sole_noproof / corp_profit / corp_nonprofit
    //                  / sole_zero / corp_zero / scrap
    private String ownerType;
    /**
     * A primitive, so it is false rather than null when there is no application.
     */
    private boolean includeEnglishReg;

    /** 통관사명 — Shipper.customsBrokerName */
    private String shipperBrokerName;
    /** 통관사 키 — BrokerKeyRef.of(Shipper.customsBrokerKey) */
    private String shipperBrokerKey;
    /** 등록(생성)일 YYYY-MM-DD — Vehicle.createdAt. 차량 생성 시각. */
    private String createdAt;
    /** 구매일 YYYY-MM-DD — Vehicle.purchasedAt. 매입일. */
    private String purchasedAt;
    /** 영문 품명 — Vehicle.nameEn */
    private String nameEn;

    /** 인보이스 순번 — CertApplication.invoiceSeq */
    private Integer invoiceSeq;

    /**
     * Date-only pattern, so no time of day is written for any value formatted with it;
     * DateTimeFormatter is immutable, so one shared instance serves every call.
     */
    private static final DateTimeFormatter DT_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Expects v to have a shipper, since the shipper's fields are read without a null check;
     * certApp may be null.
     */
    public static CertVehicleDto from(Vehicle v, CertApplication certApp) {
        // 상태 판별: BEFORE_REPORT → 대기 / certDate·인증서 문서 모두 없음 → 진행 / 그 외 → 완료
        String statusStr, statusLabel;
        // The stage check wins over everything, so a BEFORE_REPORT vehicle shows as waiting even
        // if it already has a cert date. Otherwise the vehicle is done once it has a certDate or
        // the application has a cert document key. For example, certDate null with certDocKey set
        // gives done, while both null, or a null certApp, gives processing.
        if (v.getStage() == VehicleStage.BEFORE_REPORT) {
            statusStr = "waiting";
            statusLabel = "대기";
        } else if (v.getCertDate() == null
                && (certApp == null || certApp.getCertDocKey() == null)) {
            statusStr = "processing";
            statusLabel = "진행";
        } else {
            statusStr = "done";
            statusLabel = "완료";
        }

        Shipper s = v.getShipper();
        Supplier vSupplier = v.getSupplier();
        Buyer vBuyer = v.getBuyer();
        // 신청별 바이어가 있으면 우선 사용, 없으면 차량 기본 바이어로 폴백.
        Buyer effectiveBuyer = (certApp != null && certApp.getBuyer() != null)
                ? certApp.getBuyer() : vBuyer;

        // Precedence differs by field: certNo prefers the application's value and falls back to
        // the vehicle's, while blNo prefers the vehicle's and falls back to the application's.
        // With no buyer, the buyer name becomes the placeholder "-" but country and buyerId become
        // null. shipType is the application's enum name in lowercase. The supplier always comes
        // from the vehicle, never from the application.
        return new CertVehicleDto(
            v.getId(), v.getPlateNo(), v.getVin(), v.getDisplayName(), v.getYear(),
            s.getId(), s.getName(), effectiveBuyer != null ? effectiveBuyer.getName() : "-",
            effectiveBuyer != null ? effectiveBuyer.getCountry() : null,
            certApp != null && certApp.getShipType() != null ? certApp.getShipType().name().toLowerCase() : null,
            certApp != null ? certApp.getCustomsAgent() : null,
            statusStr, statusLabel,
            certApp != null && certApp.getAppliedAt() != null ? certApp.getAppliedAt().format(DT_FMT) : null,
            certApp != null && certApp.getCompletedAt() != null ? certApp.getCompletedAt().format(DT_FMT) : null,
            v.getCertDate() != null ? v.getCertDate().format(DT_FMT) : null,
            v.getExportedAt() != null ? v.getExportedAt().format(DT_FMT) : null,
            (certApp != null && certApp.getCertNo() != null) ? certApp.getCertNo() : v.getCertNo(),
            v.getBlNo() != null ? v.getBlNo() : (certApp != null ? certApp.getBlNo() : null),
            effectiveBuyer != null ? effectiveBuyer.getId() : null,
            vSupplier != null ? vSupplier.getId() : null,
            vSupplier != null ? vSupplier.getName() : null,
            certApp != null ? certApp.getExportPort() : null,
            certApp != null ? certApp.getContainerNo() : null,
            certApp != null ? certApp.getSealNo() : null,
            s.getAddress(), s.getBusinessNo(), s.getPhone(), s.getFax(), s.getEmail(),
            v.getFuelType(), v.getDisplacement(), v.getWeightKg(),
            v.getLengthMm(), v.getWidthMm(), v.getHeightMm(),
            v.getMalsoDocKey(),
            certApp != null ? certApp.getId() : null,
            v.getSaleAmountUsd(),
            mapOwnerType(v.getOwnerType()),
            certApp != null && certApp.isIncludeEnglishReg(),
            s.getCustomsBrokerName(),
            BrokerKeyRef.of(s.getCustomsBrokerKey()),
            v.getCreatedAt() != null ? v.getCreatedAt().format(DT_FMT) : null,
            v.getPurchasedAt() != null ? v.getPurchasedAt().format(DT_FMT) : null,
            v.getNameEn(),
            certApp != null ? certApp.getInvoiceSeq() : null
        );
    }

    // VehicleOwnerType ↔ UI 값 매핑
    private static String mapOwnerType(VehicleOwnerType type) {
        // A null owner type maps to null. The switch has no default, so adding a VehicleOwnerType
        // constant without a case here stops compilation.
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
}
