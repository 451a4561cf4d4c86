/*
 * Turns a Vehicle into one malso-list row holding the ids and names of its shipper, supplier and
 * buyer. The row also carries owner and tax types in UI form, a status and label from MalsoStatus,
 * and yyyy-MM-dd dates. from does all the work, and each private mapper converts one enum to its
 * UI string. The two type mappers return null for a null input.
 */
package dalmelia.cexport.api.process.dto.response;

import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.process.MalsoStatus;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;

import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.util.StringUtils;

/**
 * The Lombok constructor fills fields by position, so their declaration order must match the
 * argument order in from.
 */
@Getter
@AllArgsConstructor
public class MalsoVehicleDto {

    private Long id;
    private String plateNo;
    private String vin;
    private String vehicle;       // displayName
    private Integer year;

    private Long shipperId;
    private String shipper;
    private String shipperType;   // Shipper.type 소문자
    private String ownerName;
    private String ownerType;     // UI 값: personal/sole_tax/sole_waste/.../corp_profit/...
    private String taxType;       // UI: tax_invoice/waste_resource/exempt/simple/no_proof

    private Long supplierId;
    private String supplierName;
    private Long buyerId;
    private String buyerName;

    private String status;       // waiting/processing/done
    private String statusLabel;
    private String completedAt;  // malsoDate 기준 yyyy-MM-dd
    /** 소유자 신분증이 저장돼 있는가 */
    private boolean hasOwnerIdCard;
    /** 데이터 등록(생성)일 yyyy-MM-dd — Vehicle.createdAt. 차량 row 생성 시각. */
    private String createdAt;
    /** 구매일 yyyy-MM-dd — Vehicle.purchasedAt. 매입일. */
    private String purchasedAt;

    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static MalsoVehicleDto from(Vehicle v) {
        // The status depends on both the stage and the malso-printed flag. ms supplies both the
        // status string and its label, so the two cannot disagree.
        MalsoStatus ms = MalsoStatus.from(v.getStage(), v.isMalsoPrinted());
        Shipper shipper = v.getShipper();
        Supplier supplier = v.getSupplier();
        Buyer buyer = v.getBuyer();

        // Expects a shipper on the vehicle; a missing supplier or buyer yields null ids and names.
        // The shipper type is the enum name in lowercase. hasOwnerIdCard is true only when the
        // stored key has text, so a null, empty or blank key counts as no card. completedAt is the
        // vehicle's malso date.
        return new MalsoVehicleDto(
                v.getId(),
                v.getPlateNo(),
                v.getVin(),
                v.getDisplayName(),
                v.getYear(),
                shipper.getId(),
                shipper.getName(),
                shipper.getType() != null ? shipper.getType().name().toLowerCase() : null,
                v.getOwnerName(),
                mapOwnerType(v.getOwnerType()),
                mapTaxType(v.getTaxType()),
                supplier != null ? supplier.getId() : null,
                supplier != null ? supplier.getName() : null,
                buyer != null ? buyer.getId() : null,
                buyer != null ? buyer.getName() : null,
                toStatusString(ms),
                ms.getLabel(),
                v.getMalsoDate() != null ? v.getMalsoDate().format(DATE_FMT) : null,
                StringUtils.hasText(v.getOwnerIdCardKey()),
                v.getCreatedAt() != null ? v.getCreatedAt().format(DATE_FMT) : null,
                v.getPurchasedAt() != null ? v.getPurchasedAt().format(DATE_FMT) : null
        );
    }

    /** MalsoStatus enum을 프론트엔드 문자열로 매핑 */
    private static String toStatusString(MalsoStatus ms) {
        // No null check and no default: a null ms throws, and a new MalsoStatus constant needs a
        // case here before the code compiles.
        return switch (ms) {
            case WAITING -> "waiting";
            case IN_PROGRESS -> "processing";
            case DONE -> "done";
        };
    }

    /**
     * NONE maps to no_proof, not to null; only a null type gives null.
     */
    private static String mapTaxType(TaxType type) {
        if (type == null) return null;
        return switch (type) {
            case INVOICE -> "tax_invoice";
            case WASTE -> "waste_resource";
            case EXEMPT -> "exempt";
            case SIMPLIFIED -> "simple";
            case NONE -> "no_proof";
        };
    }

    // VehicleOwnerType ↔ UI 값 매핑
    private static String mapOwnerType(VehicleOwnerType type) {
        // This is the same table as in CertVehicleDto, so the two copies must be changed together
        // or the two views will send different values for one owner type.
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
