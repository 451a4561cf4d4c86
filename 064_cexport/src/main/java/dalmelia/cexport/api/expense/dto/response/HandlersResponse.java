/*
 * Returns the handler name list under an items property. Instances come only from of, which stores
 * the given list reference without copying it.
 */
package dalmelia.cexport.api.expense.dto.response;

import java.util.List;

public class HandlersResponse {

    private final List<String> items;

    private HandlersResponse(List<String> items) {
        this.items = items;
    }

    public static HandlersResponse of(List<String> items) {
        return new HandlersResponse(items);
    }

    public List<String> getItems() {
        return items;
    }
}
