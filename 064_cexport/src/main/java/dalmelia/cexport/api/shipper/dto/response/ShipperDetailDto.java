/*
 * Builds the shipper detail view from a Shipper entity plus vehicle and parts counts that the
 * caller supplies. The shorter factory delegates to the longer one with a null applied-fee count.
 * Dates become strings, the type enum becomes a lowercase code, and the broker key passes through
 * BrokerKeyRef.of before it is stored. Money fields are nulled unless includeMoney is set, and
 * moneyVisible echoes that flag.
 */
package dalmelia.cexport.api.shipper.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 화주 상세 DTO
 */
@Getter
@AllArgsConstructor
public class ShipperDetailDto {
    private Long id;
    private String name;
    private String nameEn;
    private String type;      // "corp"|"sole"|"personal"
    private boolean active;
    private String regNo;
    private String ceo;
    private String address;
    private String addressEn;
    private String phone;
    private String email;
    private String fax;
    private String signatureImageKey;
    private String stampImageKey;
    private String malsoStampImageKey;
    private String representativeIdFileKey;
    private String bizRegFileKey;
    private String bizIdCombinedFileKey;
    private String bizRegIssuedAt;
    private String representativeIdIssuedAt;
    private String bizIdCombinedIssuedAt;
    private String registeredAt;
    private long vehicleActive;
    private long vehicleTotal;
    private long partsTotal;
    private long vehicleCompletedThisMonth;
    private String customsBrokerKey;
    private String customsBrokerName;
    private BigDecimal consignmentFee;
    private String consignmentBank;
    private Integer consignmentFeeAppliedCount;
    private boolean consignment;
    /**
     * Set from includeMoney; when it is false, consignmentFee, consignmentBank and
     * consignmentFeeAppliedCount are all null, while consignment itself is still filled.
     */
    private boolean moneyVisible;

    public static ShipperDetailDto of(Shipper s, long vehicleActive, long vehicleTotal, long partsTotal,
                                      long vehicleCompletedThisMonth, boolean includeMoney) {
        // Passes null for the applied-fee count, so that field stays null even when includeMoney
        // is true.
        return of(s, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, null, includeMoney);
    }

    public static ShipperDetailDto of(Shipper s, long vehicleActive, long vehicleTotal, long partsTotal,
                                      long vehicleCompletedThisMonth, Integer consignmentFeeAppliedCount, boolean includeMoney) {
        // Formats with dots (yyyy.MM.dd), unlike the dashed date in the list DTO; a null createdAt
        // gives a null registeredAt instead of failing.
        String registeredAt = s.getCreatedAt() != null
                ? s.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))
                : null;
        // Arguments must follow the field declaration order because the Lombok all-args
        // constructor takes fields in that order; the issued-at dates use their toString form and
        // stay null when unset.
        return new ShipperDetailDto(
                s.getId(), s.getName(), s.getNameEn(), mapType(s.getType()), s.isActive(),
                s.getBusinessNo(), s.getCeoName(), s.getAddress(), s.getAddressEn(),
                s.getPhone(), s.getEmail(), s.getFax(),
                s.getSignatureImageKey(), s.getStampImageKey(), s.getMalsoStampImageKey(),
                s.getRepresentativeIdFileKey(), s.getBizRegFileKey(), s.getBizIdCombinedFileKey(),
                s.getBizRegIssuedAt() != null ? s.getBizRegIssuedAt().toString() : null,
                s.getRepresentativeIdIssuedAt() != null ? s.getRepresentativeIdIssuedAt().toString() : null,
                s.getBizIdCombinedIssuedAt() != null ? s.getBizIdCombinedIssuedAt().toString() : null,
                registeredAt,
                vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth,
                BrokerKeyRef.of(s.getCustomsBrokerKey()), s.getCustomsBrokerName(),
                includeMoney ? s.getConsignmentFee() : null,
                includeMoney ? s.getConsignmentBank() : null,
                includeMoney ? consignmentFeeAppliedCount : null,
                s.isConsignment(), includeMoney
        );
    }

    /**
     * Exhaustive switch over the three ShipperType values with no default, so a null type throws
     * NullPointerException here.
     */
    private static String mapType(ShipperType t) {
        return switch (t) {
            case CORP     -> "corp";
            case SOLE     -> "sole";
            case PERSONAL -> "personal";
        };
    }
}
