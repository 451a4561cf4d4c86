/*
 * Wraps a list of default extra-cost item names for a response. The private constructor makes the
 * static of factory the only way to build one, and it stores the list as passed.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import java.util.List;

/** 기본 추가비용 항목 목록 응답 */
public class DefaultExtraCostItemsResponse {
    private final List<String> items;

    private DefaultExtraCostItemsResponse(List<String> items) {
        this.items = items;
    }

    public static DefaultExtraCostItemsResponse of(List<String> items) {
        return new DefaultExtraCostItemsResponse(items);
    }

    public List<String> getItems() { return items; }
}
