/*
 * Carries the vehicle or parts IDs to delete in one call, bound from JSON through the creator
 * constructor and checked by Bean Validation.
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

@Getter
public class ItemBulkDeleteRequest {

    public static final int MAX_IDS = 200;

    @NotEmpty(message = "삭제할 항목을 골라 주세요.")
    @Size(max = MAX_IDS, message = "한 번에 200개까지 삭제할 수 있어요.")
    @Schema(description = "삭제할 차량(또는 파츠) ID 목록(최대 " + MAX_IDS + "개)", example = "[1, 2, 3]")
    private final List<@NotNull Long> ids;

    @JsonCreator
    public ItemBulkDeleteRequest(@JsonProperty("ids") List<Long> ids) {
        this.ids = ids;
    }
}
