/*
 * Response row for a foreign-currency deposit that comes from one of two sources: a manually
 * entered ForeignDeposit or a ledger deposit from BankMovementService. The source field tells them
 * apart. Each factory fills only the fields its source has and leaves the rest null.
 */
package dalmelia.cexport.api.expense.dto.response;

import dalmelia.cexport.api.expense.BankMovementService;
import dalmelia.cexport.domain.expense.ForeignDeposit;

import java.math.BigDecimal;
import java.time.LocalDate;

// 외화 입금 행
// source: MANUAL(직접 등록) | LEDGER(입금 원장). 원장 행은 id 없음.
public record ForeignDepositDto(
        Long id,                 // MANUAL 만. LEDGER 는 null
        LocalDate depositDate,   // 입금일
        String bank,             // 은행
        String currency,         // 외화 통화
        BigDecimal amount,
        Long buyerId,
        String buyerName,
        String memo,
        String source,           // "MANUAL" | "LEDGER"
        String vehiclePlate,     // 차번 (LEDGER)
        BigDecimal rate,         // 환율 (LEDGER)
        BigDecimal krwAmount     // 원화환산 (LEDGER)
) {
    /**
     * Manual rows keep their id and buyer but have no plate, rate or KRW amount.
     */
    public static ForeignDepositDto from(ForeignDeposit d) {
        return new ForeignDepositDto(
                d.getId(), d.getDepositDate(), d.getBank(), d.getCurrency(),
                d.getAmount(), d.getBuyerId(), d.getBuyerName(), d.getMemo(),
                "MANUAL", null, null, null
        );
    }

    public static ForeignDepositDto from(BankMovementService.LedgerDeposit d) {
        // When a vehicle name is set, it is put in front of the content, so name "A" with content
        // "B" gives "A B". A null or blank name leaves the content as is.
        String memo = (d.vehicleName() != null && !d.vehicleName().isBlank())
                ? d.vehicleName() + " " + d.content() : d.content();
        return new ForeignDepositDto(
                null,
                d.date() != null ? LocalDate.parse(d.date()) : null,
                d.bank(), d.currency(), d.amount(),
                null, null, memo,
                "LEDGER", d.vehiclePlate(), d.rate(), d.krwAmount()
        );
    }
}
