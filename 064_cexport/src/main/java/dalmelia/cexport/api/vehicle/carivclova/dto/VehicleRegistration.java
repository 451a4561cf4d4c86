package dalmelia.cexport.api.vehicle.carivclova.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 자동차등록증 1차 파싱 결과. 제원 값(중량·길이 등)은 단위가 붙은 원문 문자열 그대로 둔다.
 */
@Getter
@Setter
@NoArgsConstructor
public class VehicleRegistration {
    private String vehicleNo;            // 자동차등록번호
    private String carType;              // 차종
    private String vehicleUse;           // 용도
    private String modelName;            // 차명
    private String modelCode;            // 형식
    private Integer modelYear;           // 모델연도
    private String manufactureYearMonth; // 제작연월
    private String vin;                  // 차대번호
    private String engineType;           // 원동기형식
    private String addressResidence;     // 사용본거지
    private String ownerName;            // 성명(명칭)
    private String ownerId;              // 생년월일(법인등록번호)
    private String address;              // 주소
    private String firstRegistratedAt;   // 최초등록일
    private String lengthVal;            // 길이
    private String widthVal;             // 너비
    private String heightVal;            // 높이
    private String weight;               // 총중량
    private Integer displacement;        // 배기량(cc)
    private String power;                // 정격출력
    private String seating;              // 승차정원
    private String maxLoad;              // 최대적재량
    private String fuelType;             // 연료의 종류
}
