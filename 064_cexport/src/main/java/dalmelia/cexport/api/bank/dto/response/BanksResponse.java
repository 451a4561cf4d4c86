/*
 * Response wrapper for bank names, built through of, which keeps the passed list as is and exposes
 * it unchanged via getItems.
 */
package dalmelia.cexport.api.bank.dto.response;

import java.util.List;

public class BanksResponse {

    private final List<String> items;

    private BanksResponse(List<String> items) {
        this.items = items;
    }

    public static BanksResponse of(List<String> items) {
        return new BanksResponse(items);
    }

    public List<String> getItems() {
        return items;
    }
}
