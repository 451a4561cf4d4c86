/*
 * Response row for one stored foreign-currency withdrawal. The factory copies it from the entity
 * field by field, with no conversion.
 */
package dalmelia.cexport.api.expense.dto.response;

import dalmelia.cexport.domain.expense.ForeignWithdrawal;

import java.math.BigDecimal;
import java.time.LocalDate;

// 외화 출금 행
public record ForeignWithdrawalDto(
        Long id,
        LocalDate withdrawDate,   // 출금일
        String bank,
        String currency,
        BigDecimal amount,
        String payee,             // 수취인
        String memo
) {
    /**
     * Argument order matches the record components, and a null payee or memo passes through
     * unchanged.
     */
    public static ForeignWithdrawalDto from(ForeignWithdrawal w) {
        return new ForeignWithdrawalDto(
                w.getId(), w.getWithdrawDate(), w.getBank(), w.getCurrency(),
                w.getAmount(), w.getPayee(), w.getMemo()
        );
    }
}
