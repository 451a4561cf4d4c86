/*
 * Carries the input for a vehicle document zip job as an immutable pair: the ids of the vehicles
 * to back up and a period string used for the file name.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Getter;

@Getter
public class VehicleDocZipJobRequest {

    /**
     * Bean Validation rejects a null or empty list here, but not null elements or duplicate ids;
     * month has no constraint and may be null.
     */
    @NotEmpty(message = "차량 ID 목록은 비어 있을 수 없습니다.")
    @Schema(description = "백업할 차량 ID 목록", example = "[1, 2, 3]")
    private final List<Long> vehicleIds;

    /** 조회 기간(파일명용). "YYYY-MM" 쉼표 나열. 예: "2026-08,2026-09" */
    @Schema(description = "조회 기간(파일명용). YYYY-MM 쉼표 나열", example = "2026-08,2026-09")
    private final String month;

    @JsonCreator
    public VehicleDocZipJobRequest(
            @JsonProperty("vehicleIds") List<Long> vehicleIds,
            @JsonProperty("month") String month) {
        this.vehicleIds = vehicleIds;
        this.month = month;
    }
}
