/*
 * Holds the vehicle specification fields read from a deregistration certificate, returned so that
 * blank fields elsewhere can be filled in. The object is immutable: Jackson builds it through the
 * annotated constructor, and Lombok generates the getters. Any field may be null when that value
 * was not extracted, and isEmpty reports whether nothing was extracted at all.
 */
package dalmelia.cexport.api.process.dto.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

@Getter
@Schema(description = "말소증에서 함께 추출한 차량 제원 (빈 칸 보충용)")
public class MalsoVehicleInfo {

    @Schema(description = "차종", example = "승용") private final String carType;
    @Schema(description = "용도", example = "자가용") private final String vehicleUse;
    @Schema(description = "원동기형식", example = "G4FA") private final String engineType;
    @Schema(description = "제원관리번호", example = "A08-1-00086-0033-1211") private final String specManagementNo;
    @Schema(description = "최초등록일 (yyyy-MM-dd)", example = "2012-03-09") private final String firstRegistratedAt;
    /**
     * Kept as a boxed Integer so that "not extracted" (null) is distinct from a reading of 0 km;
     * isEmpty relies on that difference.
     */
    @Schema(description = "주행거리 (km)", example = "211520") private final Integer mileage;
    @Schema(description = "사업용 사용기간 (자가용은 공란)", example = "2015-03-01~2020-05-30") private final String businessUsePeriod;
    /**
     * Per the schema, this is null for a corporate owner, so a null here does not by itself mean
     * extraction failed.
     */
    @Schema(description = "차주 생년월일 (yyyy-MM-dd). 법인은 null", example = "1960-09-13") private final String ownerBirthDate;
    @Schema(description = "압류 건수", example = "0") private final Integer seizureCount;
    @Schema(description = "저당권 건수", example = "0") private final Integer mortgageCount;

    @JsonCreator
    public MalsoVehicleInfo(
            @JsonProperty("carType") String carType,
            @JsonProperty("vehicleUse") String vehicleUse,
            @JsonProperty("engineType") String engineType,
            @JsonProperty("specManagementNo") String specManagementNo,
            @JsonProperty("firstRegistratedAt") String firstRegistratedAt,
            @JsonProperty("mileage") Integer mileage,
            @JsonProperty("businessUsePeriod") String businessUsePeriod,
            @JsonProperty("ownerBirthDate") String ownerBirthDate,
            @JsonProperty("seizureCount") Integer seizureCount,
            @JsonProperty("mortgageCount") Integer mortgageCount) {
        this.carType = carType;
        this.vehicleUse = vehicleUse;
        this.engineType = engineType;
        this.specManagementNo = specManagementNo;
        this.firstRegistratedAt = firstRegistratedAt;
        this.mileage = mileage;
        this.businessUsePeriod = businessUsePeriod;
        this.ownerBirthDate = ownerBirthDate;
        this.seizureCount = seizureCount;
        this.mortgageCount = mortgageCount;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // True only when all ten fields are null. An empty string or a zero counts as present, so
        // mileage = 0 with everything else null still returns false.
        return carType == null && vehicleUse == null && engineType == null
                && specManagementNo == null && firstRegistratedAt == null
                && mileage == null && businessUsePeriod == null
                && ownerBirthDate == null && seizureCount == null
                && mortgageCount == null;
    }
}
