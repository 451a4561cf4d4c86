/*
 * Carries two flags telling whether a mortgage and a seizure should each be released, bound from
 * JSON through the creator constructor.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

/**
 * 저당/압류 해제 처리 요청 Request DTO
 */
@Getter
@Schema(description = "저당/압류 해제 처리 요청")
public class LienReleaseRequest {

    @Schema(description = "저당 해제 여부")
    private final boolean mortgage;

    @Schema(description = "압류 해제 여부")
    private final boolean seizure;

    /**
     * The parameters are primitive booleans, so under Jackson's defaults a missing property binds
     * to false rather than null.
     */
    @JsonCreator
    public LienReleaseRequest(@JsonProperty("mortgage") boolean mortgage,
                               @JsonProperty("seizure") boolean seizure) {
        this.mortgage = mortgage;
        this.seizure = seizure;
    }
}
