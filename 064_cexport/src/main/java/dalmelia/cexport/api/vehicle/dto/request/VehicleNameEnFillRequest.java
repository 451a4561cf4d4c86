/*
 * Holds the vehicle ids for an English-name fill request, bound by Jackson through the constructor
 * and checked by Bean Validation.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

/** 영문 차량명 채움 요청. 한 번에 최대 20건. */
@Getter
public class VehicleNameEnFillRequest {

    public static final int MAX_IDS = 20;

    @NotEmpty(message = "차량 ID 목록은 비어 있을 수 없습니다.")
    @Size(max = MAX_IDS, message = "한 번에 " + MAX_IDS + "대까지 채울 수 있습니다.")
    @Schema(description = "영문 차량명을 채울 차량 ID 목록(최대 " + MAX_IDS + "대)", example = "[1, 2, 3]")
    private final List<@NotNull Long> ids;

    @JsonCreator
    public VehicleNameEnFillRequest(
            @JsonProperty("ids") List<Long> ids) {
        this.ids = ids;
    }
}
