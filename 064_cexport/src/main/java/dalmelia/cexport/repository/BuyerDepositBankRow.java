package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.BuyerDepositEntryType;

import java.math.BigDecimal;
import java.time.LocalDate;

/** 은행이 지정된 예치금 입출 행 (환율·바이어명 포함). */
public record BuyerDepositBankRow(
        String bank, String currency, BuyerDepositEntryType type, BigDecimal amount,
        LocalDate entryDate, BigDecimal fxRate, String memo, String buyerName) {
}
