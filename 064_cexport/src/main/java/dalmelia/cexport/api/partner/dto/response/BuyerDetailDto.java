/*
 * Builds the buyer detail response from a Buyer plus the vehicle and parts lists the caller has
 * already loaded. The static from method copies the buyer's contact fields, turns its type,
 * country and creation time into display strings, and maps each vehicle and part through the
 * nested record factories. One moneyVisible flag flows from the top-level factory into every
 * record, so either all sale amounts and receipt dates in the response are filled or all are null.
 * The truncation flags are only passed through; this class never shortens the lists itself.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerType;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 바이어 상세 (연락처 + 차량/파츠 수출 기록 포함).
 */
@Getter
@AllArgsConstructor
@Schema(description = "바이어 상세")
public class BuyerDetailDto {

    private Long id;
    private String name;
    private String buyerName;
    private String type;
    private String country;
    private String countryFlag;
    private String taxId;
    private String address;
    private String phone;
    private String fax;
    private String email;
    private Long shipperId;
    private String shipperName;
    private String registeredAt;

    /**
     * One record per element of the lists given to from, in the same order; an empty input list
     * gives an empty list.
     */
    private List<VehicleRecord> vehicleRecords;
    private List<PartsRecord> partsRecords;
    /** 차량 수출 기록이 잘렸으면 true. */
    private boolean vehicleRecordsTruncated;
    /** 파츠 수출 기록이 잘렸으면 true. */
    private boolean partsRecordsTruncated;
    /** 금액 필드 노출 여부. */
    private boolean moneyVisible;

    /**
     * Expects non-null buyer, vehicles and parts, and a buyer with a shipper, since the shipper is
     * dereferenced twice and both lists are streamed without null checks. The record lists come
     * from Stream.toList, so they cannot be modified afterwards.
     */
    public static BuyerDetailDto from(
            Buyer buyer, List<Vehicle> vehicles, List<Parts> parts,
            boolean vehicleRecordsTruncated, boolean partsRecordsTruncated, boolean moneyVisible) {
        // Keeps only the year-month-day part of the creation time, with zero-padded month and day;
        // a missing creation time leaves registeredAt null rather than failing.
        String registeredAt = buyer.getCreatedAt() != null
                ? buyer.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                : null;
        // Argument order must match the field declaration order, because the Lombok all-args
        // constructor takes the fields in that order; many neighbouring fields share the String
        // type, so a swap would still compile and silently mix values.
        return new BuyerDetailDto(
                buyer.getId(),
                buyer.getName(),
                buyer.getBuyerName(),
                mapType(buyer.getType()),
                buyer.getCountry(),
                countryFlag(buyer.getCountry()),
                buyer.getTaxId(),
                buyer.getAddress(),
                buyer.getPhone(),
                buyer.getFax(),
                buyer.getEmail(),
                buyer.getShipper().getId(),
                buyer.getShipper().getName(),
                registeredAt,
                vehicles.stream().map(v -> VehicleRecord.from(v, moneyVisible)).toList(),
                parts.stream().map(p -> PartsRecord.from(p, moneyVisible)).toList(),
                vehicleRecordsTruncated,
                partsRecordsTruncated,
                moneyVisible);
    }

    @Getter
    @AllArgsConstructor
    @Schema(description = "차량 수출 기록")
    public static class VehicleRecord {
        private Long id;
        private String exportedAt;
        private String plateNo;
        private String vehicleName;
        private String vin;
        private Integer year;
        /** {@link VehicleStage}에 대응하는 stage 키 (pre_malso 등) */
        private String stage;
        private String stageLabel;
        private String shipperName;
        // 판매 정보. moneyVisible이 false면 null.
        private BigDecimal saleAmountUsd;
        private BigDecimal saleAmountKrw;
        private BigDecimal saleDepositAmount;
        private BigDecimal saleInterimAmount;
        private BigDecimal saleRemainderAmount;
        private String saleDepositReceivedAt;
        private String saleInterimReceivedAt;
        private String saleRemainderReceivedAt;
        private String saleCurrency;
        private BigDecimal saleExchangeRate;
        private BigDecimal saleDepositApplied;

        /**
         * Each of the eleven sale fields is gated on moneyVisible separately, so a new sale field
         * needs the same guard or it would be filled even when money is hidden. Receipt dates
         * become ISO year-month-day text through dateText, and null dates stay null.
         */
        public static VehicleRecord from(Vehicle v, boolean moneyVisible) {
            return new VehicleRecord(
                    v.getId(),
                    v.getExportedAt() != null ? v.getExportedAt().toString() : null,
                    v.getPlateNo(),
                    v.getDisplayName(),
                    v.getVin(),
                    v.getYear(),
                    stageKey(v.getStage()),
                    stageLabel(v.getStage()),
                    v.getShipper().getName(),
                    moneyVisible ? v.getSaleAmountUsd() : null,
                    moneyVisible ? v.getSaleAmountKrw() : null,
                    moneyVisible ? v.getSaleDepositAmount() : null,
                    moneyVisible ? v.getSaleInterimAmount() : null,
                    moneyVisible ? v.getSaleRemainderAmount() : null,
                    moneyVisible ? dateText(v.getSaleDepositReceivedAt()) : null,
                    moneyVisible ? dateText(v.getSaleInterimReceivedAt()) : null,
                    moneyVisible ? dateText(v.getSaleRemainderReceivedAt()) : null,
                    moneyVisible ? v.getSaleCurrency() : null,
                    moneyVisible ? v.getSaleExchangeRate() : null,
                    moneyVisible ? v.getSaleDepositApplied() : null
            );
        }
    }

    @Getter
    @AllArgsConstructor
    @Schema(description = "파츠 수출 기록")
    public static class PartsRecord {
        private Long id;
        private String exportedAt;
        private String itemType;
        private String description;
        private Integer qty;
        private String shipperName;
        // 판매 정보. moneyVisible이 false면 null.
        private BigDecimal saleAmountUsd;
        private BigDecimal saleAmountKrw;
        private BigDecimal saleDepositAmount;
        private BigDecimal saleInterimAmount;
        private BigDecimal saleRemainderAmount;
        private String saleDepositReceivedAt;
        private String saleInterimReceivedAt;
        private String saleRemainderReceivedAt;

        /**
         * Mirrors VehicleRecord.from with eight gated sale fields; parts rows carry no currency,
         * exchange rate, applied deposit or stage.
         */
        public static PartsRecord from(Parts p, boolean moneyVisible) {
            return new PartsRecord(
                    p.getId(),
                    p.getExportedAt() != null ? p.getExportedAt().toString() : null,
                    p.getItemType(),
                    p.getDescription(),
                    p.getQty(),
                    p.getShipper().getName(),
                    moneyVisible ? p.getSaleAmountUsd() : null,
                    moneyVisible ? p.getSaleAmountKrw() : null,
                    moneyVisible ? p.getSaleDepositAmount() : null,
                    moneyVisible ? p.getSaleInterimAmount() : null,
                    moneyVisible ? p.getSaleRemainderAmount() : null,
                    moneyVisible ? dateText(p.getSaleDepositReceivedAt()) : null,
                    moneyVisible ? dateText(p.getSaleInterimReceivedAt()) : null,
                    moneyVisible ? dateText(p.getSaleRemainderReceivedAt()) : null
            );
        }
    }

    /**
     * Shared by both record factories so every receipt date is rendered the same way:
     * LocalDate.toString gives ISO year-month-day, and null passes through as null.
     */
    private static String dateText(LocalDate date) {
        return date != null ? date.toString() : null;
    }

    /**
     * The switch expression has no default, so adding a BuyerType constant fails compilation here
     * until a case is added; a null type throws NullPointerException.
     */
    private static String mapType(BuyerType type) {
        return switch (type) {
            case BIZ -> "biz";
            case PERSONAL -> "personal";
        };
    }

    /** 국가 코드를 국기 이모지로 변환한다. 알 수 없는 코드는 지구본. */
    private static String countryFlag(String country) {
        // A null country maps to the globe like an unknown one. Matching ignores case because of
        // the upper-casing, so "kr" and "KR" both give the Korean flag, while a code such as "FR"
        // falls to the default globe.
        if (country == null) return "🌍";
        return switch (country.toUpperCase()) {
            case "US" -> "🇺🇸";
            case "JP" -> "🇯🇵";
            case "DE" -> "🇩🇪";
            case "KR" -> "🇰🇷";
            case "CN" -> "🇨🇳";
            case "AU" -> "🇦🇺";
            case "CA" -> "🇨🇦";
            case "GB" -> "🇬🇧";
            default -> "🌍";
        };
    }

    /**
     * Produces the key sent in the stage field, so changing one alters what clients receive. Like
     * mapType, the switch is exhaustive without a default, so a new VehicleStage must be added
     * here and in stageLabel.
     */
    private static String stageKey(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "pre_malso";
            case BEFORE_REPORT -> "pre_cert";
            case BEFORE_CERTIFICATE -> "pre_ship";
            case COMPLETED -> "done";
            case CANCELED -> "canceled";
        };
    }

    /**
     * Paired with stageKey; both switches list the same constants, so a record's key and label
     * always describe the same stage.
     */
    private static String stageLabel(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "말소 전";
            case BEFORE_REPORT -> "신고 전";
            case BEFORE_CERTIFICATE -> "수출 전";
            case COMPLETED -> "수출 완료";
            case CANCELED -> "취소";
        };
    }
}
