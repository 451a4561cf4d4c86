/*
 * Request body with a plain list of bank names, bound by Jackson through the constructor and
 * capped at 30 entries by @Size, which lets a null list pass.
 */
package dalmelia.cexport.api.bank.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

@Getter
public class BanksRequest {

    @Size(max = 30, message = "은행은 최대 30개까지 등록 가능합니다.")
    private final List<String> items;

    @JsonCreator
    public BanksRequest(@JsonProperty("items") List<String> items) {
        this.items = items;
    }
}
