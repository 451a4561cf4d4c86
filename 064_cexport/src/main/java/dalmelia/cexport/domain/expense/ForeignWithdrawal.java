/*
 * Records foreign currency paid out of a company's bank account on a given date, with an optional
 * payee and memo. It follows the same pattern as the deposit entry: of calls the private
 * constructor, and update rewrites every field except the id and the company id. Both paths send
 * the currency through normalizeCurrency, so a null or blank code is stored as USD and any other
 * code is trimmed and upper-cased.
 */
package dalmelia.cexport.domain.expense;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 외화 출금 — 외화를 사용한 출금 내역.
 * 통화 코드는 3자리 대문자(USD, EUR 등)로 관리하며, 비어 있으면 USD로 둔다.
 */
@Entity
@Table(name = "foreign_withdrawal",
        indexes = {
                @Index(name = "idx_foreign_withdrawal_company", columnList = "company_id, withdraw_date")
        })
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class ForeignWithdrawal extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "withdraw_date", nullable = false)
    private LocalDate withdrawDate; // 출금 날짜

    @Column(nullable = false, length = 50)
    private String bank; // 출금 은행

    // Within this class, the constructor and update are the only writers of this field, and both
    // normalize the code first.
    @Column(nullable = false, length = 3)
    private String currency; // 화폐 구분 (3자리 대문자)

    @Column(nullable = false, precision = 18, scale = 2)
    private BigDecimal amount; // 금액

    // payee and memo may be null. Only the date, bank, currency and amount are declared as
    // non-null columns.
    @Column(length = 100)
    private String payee; // 사용처 (수령 대상 / 용도)

    @Column(length = 200)
    private String memo; // 비고

    private ForeignWithdrawal(Long companyId, LocalDate withdrawDate, String bank, String currency,
                              BigDecimal amount, String payee, String memo) {
        this.setCompanyId(companyId);
        this.withdrawDate = withdrawDate;
        this.bank = bank;
        this.currency = normalizeCurrency(currency);
        this.amount = amount;
        this.payee = payee;
        this.memo = memo;
    }

    public static ForeignWithdrawal of(Long companyId, LocalDate withdrawDate, String bank, String currency,
                                       BigDecimal amount, String payee, String memo) {
        return new ForeignWithdrawal(companyId, withdrawDate, bank, currency, amount, payee, memo);
    }

    // Passing null for payee or memo clears it. A null withdrawDate, bank or amount is not
    // rejected by this method, even though those columns are declared non-null.
    public void update(LocalDate withdrawDate, String bank, String currency, BigDecimal amount,
                       String payee, String memo) {
        this.withdrawDate = withdrawDate;
        this.bank = bank;
        this.currency = normalizeCurrency(currency);
        this.amount = amount;
        this.payee = payee;
        this.memo = memo;
    }

    // This follows the same rule as the deposit entry: "gbp " becomes "GBP", and null or blank
    // becomes USD.
    private static String normalizeCurrency(String currency) {
        return (currency == null || currency.isBlank()) ? "USD" : currency.trim().toUpperCase();
    }
}
