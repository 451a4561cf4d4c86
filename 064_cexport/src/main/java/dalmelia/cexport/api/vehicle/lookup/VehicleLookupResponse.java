/*
 * Immutable lookup result, built through the Lombok builder and read through getters during JSON
 * serialization. NON_NULL drops every null field from the output, so the String and boxed fields
 * appear only when set, while the primitive found flag is always written.
 */
package dalmelia.cexport.api.vehicle.lookup;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 차량번호 / 차대번호 자동조회 결과.
 */
@Getter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VehicleLookupResponse {

    /** 조회 성공 여부 */
    private final boolean found;
    /** 안내 메시지 */
    private final String message;

    /**
     * Any vehicle field left unset on the builder stays null and is omitted from the JSON.
     */
    private final String make;
    private final String model;
    private final String subModel;
    private final String grade;
    private final String subGrade;
    private final String vin;
    private final String plateNo;
    private final Integer year;
    private final String fuelType;
    private final Integer displacement;
    private final String transmission;
    private final Integer mileage;
    private final String color;
    private final String vehicleType;

    /** 원부상 차량상태 */
    private final String status;
    private final String firstRegDate;
    private final String deregDate;
    private final String deregType;
    private final String inspectFrom;
    private final String inspectTo;
    /**
     * Boxed counts, so an unknown count stays null and is left out rather than sent as zero.
     */
    private final Integer mortgageCount;
    private final Integer seizureCount;

    /** KOTSA 원부상 VIN */
    private final String kotsaVin;
    private final Boolean vinMismatch;

    /** 반출 차단 여부 */
    private final Boolean exportBlocked;
    /**
     * An empty list is still written, because NON_NULL skips only null.
     */
    private final List<String> warnings;
}
