/*
 * Builds the detail response for one supplier together with its linked vehicle and parts purchase
 * records. The static from factory copies the supplier's fields, formats its creation time as a
 * yyyy-MM-dd string, and maps each vehicle and parts entity through the nested record factories.
 * One money flag passes from from into every record and is also stored on the response; when it is
 * false, each record's purchaseAmount is set to null. Private switch helpers turn the enum values
 * into lowercase keys and Korean labels, and the nested records use them too.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.partner.SupplierType;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "매입처 상세")
public class SupplierDetailDto {

    private Long id;
    private String name;
    /**
     * Holds the lowercase key produced by mapType, not the enum constant name.
     */
    private String type;
    private String businessNo;
    private String ceoName;
    private String address;
    private String phone;
    private String email;
    private String fax;
    private Long shipperId;
    private String shipperName;

    /**
     * This is the supplier's createdAt as yyyy-MM-dd, or null when createdAt is null.
     */
    private String registeredAt;

    /** 연동된 차량 매입 기록 */
    private List<VehicleRecord> vehicleRecords;

    /** 연동된 파츠 매입 기록 */
    private List<PartsRecord> partsRecords;

    /**
     * Copies the money flag given to from; when it is false, every record built in the same call
     * has purchaseAmount forced to null.
     */
    private boolean moneyVisible;

    /**
     * The supplier's type and shipper must be non-null, and so must both lists, or a
     * NullPointerException is thrown. The record lists come from Stream.toList(), so they are
     * unmodifiable, and empty input lists give empty record lists.
     */
    public static SupplierDetailDto from(Supplier supplier, List<Vehicle> vehicles, List<Parts> parts, boolean money) {
        String regDate = supplier.getCreatedAt() != null
                ? supplier.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                : null;
        return new SupplierDetailDto(
                supplier.getId(),
                supplier.getName(),
                mapType(supplier.getType()),
                supplier.getBusinessNo(),
                supplier.getCeoName(),
                supplier.getAddress(),
                supplier.getPhone(),
                supplier.getEmail(),
                supplier.getFax(),
                supplier.getShipper().getId(),
                supplier.getShipper().getName(),
                regDate,
                vehicles.stream().map(v -> VehicleRecord.from(v, money)).toList(),
                parts.stream().map(p -> PartsRecord.from(p, money)).toList(),
                money
        );
    }

    /**
     * The switch expression has no default, so it must cover every SupplierType constant; adding a
     * constant breaks compilation until a case is added here. A null type throws a
     * NullPointerException.
     */
    private static String mapType(SupplierType type) {
        return switch (type) {
            case CORP     -> "corp";
            case SOLE     -> "sole";
            case PERSONAL -> "personal";
        };
    }

    /**
     * These client-facing keys differ from the enum names, for example BEFORE_REPORT becomes
     * pre_cert and BEFORE_CERTIFICATE becomes pre_ship. A null stage throws a
     * NullPointerException.
     */
    private static String stageKey(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "pre_malso";
            case BEFORE_REPORT         -> "pre_cert";
            case BEFORE_CERTIFICATE    -> "pre_ship";
            case COMPLETED             -> "done";
            case CANCELED              -> "canceled";
        };
    }

    /**
     * Gives the Korean display label for the same stage that stageKey encodes, so each record
     * carries both; change the two switches together.
     */
    private static String stageLabel(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "말소 전";
            case BEFORE_REPORT         -> "신고 전";
            case BEFORE_CERTIFICATE    -> "수출 전";
            case COMPLETED             -> "수출 완료";
            case CANCELED              -> "취소";
        };
    }

    @Getter
    @AllArgsConstructor
    @Schema(description = "차량 매입 기록")
    public static class VehicleRecord {
        private Long id;
        /**
         * Filled with the entity value's toString() rather than the yyyy-MM-dd formatter used for
         * registeredAt, so its format depends on the type that getPurchasedAt returns.
         */
        private String purchasedAt;
        private String plateNo;
        private String vehicleName;
        private String vin;
        private Integer year;
        private String stage;
        private String stageLabel;
        private String shipperName;
        /** null = 금액 필드 숨김 */
        private BigDecimal purchaseAmount;

        /**
         * shipperName comes from the vehicle's own shipper, which must be non-null, and not from
         * the supplier. With money true, the amount is passed through as stored, so it can still
         * be null.
         */
        public static VehicleRecord from(Vehicle v, boolean money) {
            return new VehicleRecord(
                    v.getId(),
                    v.getPurchasedAt() != null ? v.getPurchasedAt().toString() : null,
                    v.getPlateNo(),
                    v.getDisplayName(),
                    v.getVin(),
                    v.getYear(),
                    stageKey(v.getStage()),
                    stageLabel(v.getStage()),
                    v.getShipper().getName(),
                    money ? v.getPurchaseAmount() : null
            );
        }
    }

    @Getter
    @AllArgsConstructor
    @Schema(description = "파츠 매입 기록")
    public static class PartsRecord {
        private Long id;
        private String purchasedAt;
        private String itemType;
        private String description;
        private Integer qty;
        private String shipperName;
        /** null = 금액 필드 숨김 */
        private BigDecimal purchaseAmount;

        /**
         * Follows the same rules as VehicleRecord.from: the shipper must be non-null, purchasedAt
         * is null-safe, and the amount is hidden when money is false.
         */
        public static PartsRecord from(Parts p, boolean money) {
            return new PartsRecord(
                    p.getId(),
                    p.getPurchasedAt() != null ? p.getPurchasedAt().toString() : null,
                    p.getItemType(),
                    p.getDescription(),
                    p.getQty(),
                    p.getShipper().getName(),
                    money ? p.getPurchaseAmount() : null
            );
        }
    }
}
