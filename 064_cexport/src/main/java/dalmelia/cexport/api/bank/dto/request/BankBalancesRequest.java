/*
 * Request body carrying the list of per-account opening balances, which Jackson builds through the
 * annotated constructor.
 */
package dalmelia.cexport.api.bank.dto.request;

import dalmelia.cexport.api.bank.dto.BankBalanceItem;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

@Getter
public class BankBalancesRequest {

    @Size(max = 30, message = "은행은 최대 30개까지 등록 가능합니다.")
    private final List<BankBalanceItem> items;

    @JsonCreator
    public BankBalancesRequest(@JsonProperty("items") List<BankBalanceItem> items) {
        this.items = items;
    }
}
