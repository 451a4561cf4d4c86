/*
 * Carries the JSON body for registering a vehicle. Jackson builds it through the annotated
 * constructor, which maps each named property to one final field, and Lombok adds a getter for
 * each field. Bean Validation annotations declare the input rules, and they take effect only when
 * a validator checks the instance. The nested InspectionItem rows carry no rules at all. With no
 * setters, every value keeps what the client sent once the object is built.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

@Getter
@Schema(description = "차량 등록 요청")
public class VehicleCreateRequest {

    @NotNull(message = "화주 ID는 필수입니다.")
    @Positive
    @Schema(description = "귀속 화주 ID")
    private final Long shipperId;

    /**
     * Optional: with no constraints, an omitted property simply leaves null.
     */
    @Schema(description = "매입처 ID (선택)")
    private final Long supplierId;

    @NotBlank(message = "차량번호는 필수입니다.")
    @Size(max = 20)
    @Schema(description = "차량번호 (번호판)")
    private final String plateNo;

    /**
     * Only an upper bound is enforced: a 10-character value passes, so an exact VIN length is not
     * required here.
     */
    @NotBlank(message = "차대번호(VIN)는 필수입니다.")
    @Size(max = 17)
    @Schema(description = "차대번호 (VIN)")
    private final String vin;

    @Size(max = 50)
    @Schema(description = "제조사 (예: 현대, 기아) — 선택")
    private final String make;

    @NotBlank(message = "차명은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "차명 (예: 소나타, K5)")
    private final String model;

    public static final String NAME_EN_HANGUL_MESSAGE = "영문 차량명은 영문으로 입력해 주세요.";

    /**
     * The pattern \P{IsHangul}* matches only text with no Hangul-script character anywhere:
     * "Hyundai Staria" passes, but a single Hangul syllable anywhere fails with the message above.
     * Null and empty strings pass both rules, and the 50-character cap is checked separately.
     */
    @Size(max = 50, message = "영문 차량명은 50자 이내로 입력해 주세요.")
    @Pattern(regexp = "^\\P{IsHangul}*$", message = NAME_EN_HANGUL_MESSAGE)
    @Schema(description = "차량 영문명 (예: Hyundai Staria) — 선택, 최대 50자(관세사 신고 규격), 한글 불가. 비우면 자동 번역")
    private final String nameEn;

    /**
     * Only presence is checked and there is no range, so a value such as 99 passes validation.
     */
    @NotNull(message = "연식은 필수입니다.")
    @Schema(description = "연식 (4자리 연도)")
    private final Integer year;

    @Size(max = 30)
    @Schema(description = "색상")
    private final String color;

    /**
     * Unlike shipperId, numeric measurements like this one have no sign rule, so zero or negative
     * values pass validation.
     */
    @Schema(description = "배기량 (cc)")
    private final Integer displacement;

    @Size(max = 20)
    @Schema(description = "연료 유형")
    private final String fuelType;

    @Schema(description = "차종 (예: 승용, SUV)")
    private final String carType;

    @Schema(description = "용도 (예: 자가용, 영업용)")
    private final String vehicleUse;

    @Schema(description = "중량 (kg)")
    private final Integer weightKg;

    @Schema(description = "원동기 형식")
    private final String engineType;

    /**
     * Dates stay plain strings, and neither format named in the schema is checked here, so any
     * text is accepted.
     */
    @Schema(description = "최초등록일 (yyyy-MM-dd 또는 yyyy.MM.dd)")
    private final String firstRegistratedAt;

    @Schema(description = "제작연월 (예: 2008.03)")
    private final String manufactureYearMonth;

    @Schema(description = "승차정원")
    private final Integer seating;

    @Schema(description = "최대적재량 (kg)")
    private final Integer maxLoadKg;

    @Schema(description = "출력")
    private final String power;

    @Schema(description = "형식승인번호")
    private final String approvalNo;

    @Schema(description = "변속기 (예: 자동(AT), 수동(MT))")
    private final String transmission;

    @Schema(description = "길이 (mm)")
    private final Integer lengthMm;

    @Schema(description = "너비 (mm)")
    private final Integer widthMm;

    @Schema(description = "높이 (mm)")
    private final Integer heightMm;

    /**
     * Required, but no annotation limits it to the values listed in the schema: any non-blank
     * string passes this class's rules.
     */
    @NotBlank(message = "차주 유형은 필수입니다.")
    @Schema(description = "차주 유형: personal | sole_tax | sole_waste | sole_exempt | sole_simple | sole_noproof | corp_profit | corp_nonprofit | sole_zero | corp_zero | scrap")
    private final String ownerType;

    /**
     * No constraint applies: an omitted property arrives as null, and any other string is
     * accepted.
     */
    @Schema(description = "거래 구분: export(기본) | domestic. 미전송 시 수출로 등록된다.")
    private final String tradeType;

    @Schema(description = "폐차 주 서류: malso_cert(폐차말소증) | receipt(폐차 인수증)")
    private final String scrapDocType;

    @Schema(description = "말소일 (yyyy-MM-dd) — 말소증 OCR/직접입력, 선택")
    private final String malsoDate;

    /**
     * A boxed Boolean, so an omitted property is null rather than false, and readers have to
     * handle three states.
     */
    @Schema(description = "이미 말소된 차량으로 등록 — true 면 말소 완료(신고필증 대기)로 시작")
    private final Boolean alreadyDeregistered;

    @Size(max = 100)
    @Schema(description = "차주명")
    private final String ownerName;

    /**
     * The cap of 14 matches the 6-digit, hyphen, 7-digit layout (6 + 1 + 7 = 14), but no pattern
     * checks the digits or the hyphen.
     */
    @Size(max = 14)
    @Schema(description = "주민등록번호 (형식: 000000-0000000)")
    private final String ownerSsn;

    @Size(max = 300)
    @Schema(description = "차주 주소")
    private final String ownerAddress;

    @Schema(description = "주행거리 (km)")
    private final Integer mileage;

    @Size(max = 50)
    @Schema(description = "등록증번호 (자동차등록증 상단 No.) — OCR 추출, 선택")
    private final String docNo;

    @Size(max = 50)
    @Schema(description = "형식코드 (자동차등록증 ⑤ 형식) — OCR 추출, 선택")
    private final String modelCode;

    @Schema(description = "기통수 (자동차등록증 ㉑) — OCR 추출, 선택")
    private final Integer cylinders;

    @Size(max = 100)
    @Schema(description = "발급기관 (예: MAYOR OF SUWON-SI) — OCR 추출, 선택")
    private final String issuer;

    @Schema(description = "등록증 발급일 (yyyy-MM-dd 또는 yyyy.MM.dd) — OCR 추출, 선택")
    private final String issuedAt;

    @Schema(description = "매입일 (yyyy-MM-dd). 선택 — 등록 후 매입/매출 관리에서 입력 가능.")
    private final String purchasedAt;

    /**
     * BigDecimal keeps the amount free of binary floating-point rounding, and no sign or scale
     * rule is applied.
     */
    @Schema(description = "매입금액 (원). 선택 — 등록 후 원장에서 입력 가능.")
    private final BigDecimal purchaseAmount;

    @Schema(description = "저당 건수 (KOTSA 원부조회). 선택")
    private final Integer mortgageCount;

    @Schema(description = "압류 건수 (KOTSA 원부조회). 선택")
    private final Integer seizureCount;

    @Schema(description = "검사유효기간 표 (자동차등록증 ㉙~㉞) — OCR 추출, 선택")
    private final List<InspectionItem> inspections;

    @JsonCreator
    public VehicleCreateRequest(
            @JsonProperty("shipperId") Long shipperId,
            @JsonProperty("supplierId") Long supplierId,
            @JsonProperty("plateNo") String plateNo,
            @JsonProperty("vin") String vin,
            @JsonProperty("make") String make,
            @JsonProperty("model") String model,
            @JsonProperty("nameEn") String nameEn,
            @JsonProperty("year") Integer year,
            @JsonProperty("color") String color,
            @JsonProperty("displacement") Integer displacement,
            @JsonProperty("fuelType") String fuelType,
            @JsonProperty("carType") String carType,
            @JsonProperty("vehicleUse") String vehicleUse,
            @JsonProperty("weightKg") Integer weightKg,
            @JsonProperty("engineType") String engineType,
            @JsonProperty("firstRegistratedAt") String firstRegistratedAt,
            @JsonProperty("manufactureYearMonth") String manufactureYearMonth,
            @JsonProperty("seating") Integer seating,
            @JsonProperty("maxLoadKg") Integer maxLoadKg,
            @JsonProperty("power") String power,
            @JsonProperty("approvalNo") String approvalNo,
            @JsonProperty("transmission") String transmission,
            @JsonProperty("lengthMm") Integer lengthMm,
            @JsonProperty("widthMm") Integer widthMm,
            @JsonProperty("heightMm") Integer heightMm,
            @JsonProperty("ownerType") String ownerType,
            @JsonProperty("tradeType") String tradeType,
            @JsonProperty("scrapDocType") String scrapDocType,
            @JsonProperty("malsoDate") String malsoDate,
            @JsonProperty("alreadyDeregistered") Boolean alreadyDeregistered,
            @JsonProperty("ownerName") String ownerName,
            @JsonProperty("ownerSsn") String ownerSsn,
            @JsonProperty("ownerAddress") String ownerAddress,
            @JsonProperty("mileage") Integer mileage,
            @JsonProperty("docNo") String docNo,
            @JsonProperty("modelCode") String modelCode,
            @JsonProperty("cylinders") Integer cylinders,
            @JsonProperty("issuer") String issuer,
            @JsonProperty("issuedAt") String issuedAt,
            @JsonProperty("purchasedAt") String purchasedAt,
            @JsonProperty("purchaseAmount") BigDecimal purchaseAmount,
            @JsonProperty("mortgageCount") Integer mortgageCount,
            @JsonProperty("seizureCount") Integer seizureCount,
            @JsonProperty("inspections") List<InspectionItem> inspections) {
        // Each assignment stores the reference as received, and the inspections list is not
        // copied, so later changes to it show through getInspections.
        this.shipperId = shipperId;
        this.supplierId = supplierId;
        this.plateNo = plateNo;
        this.vin = vin;
        this.make = make;
        this.model = model;
        this.nameEn = nameEn;
        this.year = year;
        this.color = color;
        this.displacement = displacement;
        this.fuelType = fuelType;
        this.carType = carType;
        this.vehicleUse = vehicleUse;
        this.weightKg = weightKg;
        this.engineType = engineType;
        this.firstRegistratedAt = firstRegistratedAt;
        this.manufactureYearMonth = manufactureYearMonth;
        this.seating = seating;
        this.maxLoadKg = maxLoadKg;
        this.power = power;
        this.approvalNo = approvalNo;
        this.transmission = transmission;
        this.lengthMm = lengthMm;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        this.ownerType = ownerType;
        this.tradeType = tradeType;
        this.scrapDocType = scrapDocType;
        this.malsoDate = malsoDate;
        this.alreadyDeregistered = alreadyDeregistered;
        this.ownerName = ownerName;
        this.ownerSsn = ownerSsn;
        this.ownerAddress = ownerAddress;
        this.mileage = mileage;
        this.docNo = docNo;
        this.modelCode = modelCode;
        this.cylinders = cylinders;
        this.issuer = issuer;
        this.issuedAt = issuedAt;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
        this.mortgageCount = mortgageCount;
        this.seizureCount = seizureCount;
        this.inspections = inspections;
    }

    /**
     * One row of the inspection table. Every value, even odometer, is raw text, so any parsing or
     * format check is left to whoever reads the row.
     */
    @Getter
    public static class InspectionItem {
        private final String from;
        private final String until;
        private final String place;
        private final String odometer;
        private final String verifiedBy;
        private final String type;

        /**
         * Missing JSON properties become null, so a partly filled row is still built.
         */
        @JsonCreator
        public InspectionItem(
                @JsonProperty("from") String from,
                @JsonProperty("until") String until,
                @JsonProperty("place") String place,
                @JsonProperty("odometer") String odometer,
                @JsonProperty("verifiedBy") String verifiedBy,
                @JsonProperty("type") String type) {
            this.from = from;
            this.until = until;
            this.place = place;
            this.odometer = odometer;
            this.verifiedBy = verifiedBy;
            this.type = type;
        }
    }
}
