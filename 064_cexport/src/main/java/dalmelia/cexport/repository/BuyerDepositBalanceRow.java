package dalmelia.cexport.repository;

import java.math.BigDecimal;

/** 바이어·통화별 잔액 집계 한 건 — (buyerId, currency, 잔액) */
public record BuyerDepositBalanceRow(Long buyerId, String currency, BigDecimal balance) {
}
