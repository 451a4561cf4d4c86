/*
 * Holds the default extra-cost item names read from a JSON body through a Jackson creator
 * constructor.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

/**
 * 기본 부가비용 항목 등록 요청 DTO
 */
@Getter
public class DefaultExtraCostItemsRequest {

    @Size(max = 20, message = "부가비용 항목은 최대 20개까지 등록 가능합니다.")
    private final List<String> items;

    @JsonCreator
    public DefaultExtraCostItemsRequest(@JsonProperty("items") List<String> items) {
        this.items = items;
    }
}
