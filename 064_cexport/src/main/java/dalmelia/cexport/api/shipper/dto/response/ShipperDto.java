/*
 * Builds one shipper row for a list response from a Shipper entity and caller-supplied vehicle and
 * parts counts. The type enum becomes a lowercase code and the creation time becomes a dashed
 * date. The consignment fee is null unless includeMoney is true, and moneyVisible records that
 * flag.
 */
package dalmelia.cexport.api.shipper.dto.response;

import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 화주 목록 응답
 */
@Getter
@AllArgsConstructor
public class ShipperDto {

    private Long id;
    private String name;
    /** "corp" | "sole" | "personal" */
    private String type;
    /** 사업자번호 */
    private String regNo;
    /** 대표자 성명 */
    private String ceo;
    private String phone;
    private long vehicleActive;
    /** 부품 건수 */
    private long partsActive;
    /** 등록 차량 수 */
    private long vehicleTotal;
    /** yyyy-MM-dd */
    private String registeredAt;
    private BigDecimal consignmentFee;
    private boolean moneyVisible;

    public static ShipperDto of(Shipper s, long vehicleActive, long partsActive, long vehicleTotal, boolean includeMoney) {
        String type = mapType(s.getType());
        String registeredAt = s.getCreatedAt() != null
                ? s.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                : null;
        // Arguments follow field order, so partsActive sits between vehicleActive and
        // vehicleTotal; swapping two counts here would compile and mislabel them without any
        // error.
        return new ShipperDto(
                s.getId(), s.getName(), type,
                s.getBusinessNo(), s.getCeoName(), s.getPhone(),
                vehicleActive, partsActive, vehicleTotal,
                registeredAt, includeMoney ? s.getConsignmentFee() : null, includeMoney
        );
    }

    private static String mapType(ShipperType t) {
        return switch (t) {
            case CORP     -> "corp";
            case SOLE     -> "sole";
            case PERSONAL -> "personal";
        };
    }
}
