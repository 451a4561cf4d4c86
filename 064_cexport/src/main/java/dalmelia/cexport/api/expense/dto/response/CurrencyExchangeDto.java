/*
 * Response row for one stored currency exchange, mirroring the request fields with the entity id
 * added.
 */
package dalmelia.cexport.api.expense.dto.response;

import dalmelia.cexport.domain.expense.CurrencyExchange;

import java.math.BigDecimal;
import java.time.LocalDate;

// 환전 내역 행
public record CurrencyExchangeDto(
        Long id,
        LocalDate exchangeDate,
        String fromBank,
        String fromCurrency,
        BigDecimal fromAmount,            // 보낸 금액
        String toBank,
        String toCurrency,
        BigDecimal toAmount,              // 받은 금액
        BigDecimal rate,
        String memo
) {
    /**
     * Copies each entity getter across unchanged, so a null rate or memo stays null in the row.
     * The argument itself must not be null.
     */
    public static CurrencyExchangeDto from(CurrencyExchange x) {
        return new CurrencyExchangeDto(
                x.getId(),
                x.getExchangeDate(),
                x.getFromBank(),
                x.getFromCurrency(),
                x.getFromAmount(),
                x.getToBank(),
                x.getToCurrency(),
                x.getToAmount(),
                x.getRate(),
                x.getMemo()
        );
    }
}
