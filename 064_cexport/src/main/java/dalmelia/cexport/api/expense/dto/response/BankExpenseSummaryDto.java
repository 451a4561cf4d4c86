package dalmelia.cexport.api.expense.dto.response;

import java.math.BigDecimal;

// 은행별 수입/지출 집계 (기간 내 입출 합계 + 기준일 잔액)
public record BankExpenseSummaryDto(
        String bank,
        BigDecimal periodIncome,
        BigDecimal periodExpense,
        BigDecimal finalBalance,
        String currency
) {}
