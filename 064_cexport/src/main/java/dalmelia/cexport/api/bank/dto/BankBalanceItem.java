/*
 * Holds one account's opening balance as deserialized from JSON, and normalizes its currency code
 * in the constructor.
 */
package dalmelia.cexport.api.bank.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.Getter;

/** 계좌별 기초액. currency 생략 시 KRW. */
@Getter
public class BankBalanceItem {
    private final String name; // "국민-1234" 등 계좌식별
    private final BigDecimal initialBalance;
    private final String currency; // KRW/USD/JPY/EUR/CNY 등 (ISO-4217)

    @JsonCreator
    public BankBalanceItem(
            @JsonProperty("name") String name,
            @JsonProperty("initialBalance") BigDecimal initialBalance,
            @JsonProperty("currency") String currency) {
        this.name = name;
        this.initialBalance = initialBalance;
        // A null or blank currency becomes KRW; otherwise it is trimmed and upper-cased, so " usd
        // " is stored as USD.
        this.currency = (currency == null || currency.isBlank()) ? "KRW" : currency.trim().toUpperCase();
    }
}
