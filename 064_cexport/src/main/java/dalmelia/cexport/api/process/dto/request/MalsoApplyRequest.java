/*
 * Carries the vehicle ids for a malso application; Jackson binds them through the constructor.
 */
package dalmelia.cexport.api.process.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Getter;

@Getter
public class MalsoApplyRequest {

    @NotEmpty(message = "차량 ID 목록은 비어 있을 수 없습니다.")
    private final List<Long> vehicleIds;

    @JsonCreator
    public MalsoApplyRequest(
            @JsonProperty("vehicleIds") List<Long> vehicleIds
    ) {
        this.vehicleIds = vehicleIds;
    }
}
