package dalmelia.cexport.api.expense.dto.response;

import java.math.BigDecimal;

// 은행 입출금 내역 행
public record BankMovementDto(
        String date,
        String kind,
        String content,
        BigDecimal amount,
        boolean income,
        BigDecimal balance,     // 해당 거래 처리 후 잔액
        String currency,
        BigDecimal krwAmount    // 원화환산 금액
) {}
