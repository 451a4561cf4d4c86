/*
 * Wraps the list of handler names sent as {"items": [...]}. At most 50 entries pass validation.
 */
package dalmelia.cexport.api.expense.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

@Getter
public class HandlersRequest {
    @Size(max = 50, message = "담당자는 최대 50명까지 등록 가능합니다.")
    private final List<String> items;

    @JsonCreator
    public HandlersRequest(@JsonProperty("items") List<String> items) {
        this.items = items;
    }
}
