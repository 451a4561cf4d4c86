/*
 * Response wrapper for per-account opening balances; the static factory stores the given list
 * itself without copying it, and getItems returns that same instance.
 */
package dalmelia.cexport.api.bank.dto.response;

import dalmelia.cexport.api.bank.dto.BankBalanceItem;

import java.util.List;

public class BankBalancesResponse {

    private final List<BankBalanceItem> items;

    private BankBalancesResponse(List<BankBalanceItem> items) {
        this.items = items;
    }

    public static BankBalancesResponse of(List<BankBalanceItem> items) {
        return new BankBalancesResponse(items);
    }

    public List<BankBalanceItem> getItems() {
        return items;
    }
}
