/*
 * Records one currency exchange for a company: an amount leaves one bank account in one currency,
 * and an amount arrives at another account in a second currency, with an optional rate and memo.
 * Instances are built only through of, which runs the private constructor, and are changed through
 * update. Both paths send the two currency codes through normalizeCurrency, so a null or blank
 * code is stored as KRW and any other code is trimmed and upper-cased. The company id is set once
 * at creation through the inherited setCompanyId, and update leaves it alone.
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

@Entity
@Table(name = "currency_exchange",
        indexes = {
                @Index(name = "idx_currency_exchange_company", columnList = "company_id, exchange_date")
        })
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CurrencyExchange extends TenantEntity {

    // Under the IDENTITY strategy the database assigns this value on insert, so it stays null
    // until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "exchange_date", nullable = false)
    private LocalDate exchangeDate; // 환전 날짜 (교환)

    @Column(name = "from_bank", nullable = false, length = 50)
    private String fromBank; // 출금(공급) 계좌 Bank

    @Column(name = "from_currency", nullable = false, length = 3)
    private String fromCurrency; // 출금 통화

    @Column(name = "from_amount", nullable = false, precision = 18, scale = 2)
    private BigDecimal fromAmount; // 출금 금액

    @Column(name = "to_bank", nullable = false, length = 50)
    private String toBank; // 입금(수취) 계좌 Bank

    @Column(name = "to_currency", nullable = false, length = 3)
    private String toCurrency; // 입금 통화

    @Column(name = "to_amount", nullable = false, precision = 18, scale = 2)
    private BigDecimal toAmount; // 입금 금액

    // The rate is stored exactly as given; it is neither computed from nor checked against
    // fromAmount and toAmount.
    @Column(name = "rate", precision = 18, scale = 4)
    private BigDecimal rate; // 환율 (입력값, nullable)

    @Column(length = 200)
    private String memo;

    // The constructor is private so that callers go through of. Each argument is copied straight
    // into its field, except the two currency codes, which are normalized first.
    private CurrencyExchange(Long companyId, LocalDate exchangeDate, String fromBank, String fromCurrency,
                             BigDecimal fromAmount, String toBank, String toCurrency, BigDecimal toAmount,
                             BigDecimal rate, String memo) {
        this.setCompanyId(companyId);
        this.exchangeDate = exchangeDate;
        this.fromBank = fromBank;
        this.fromCurrency = normalizeCurrency(fromCurrency);
        this.fromAmount = fromAmount;
        this.toBank = toBank;
        this.toCurrency = normalizeCurrency(toCurrency);
        this.toAmount = toAmount;
        this.rate = rate;
        this.memo = memo;
    }

    public static CurrencyExchange of(Long companyId, LocalDate exchangeDate, String fromBank, String fromCurrency,
                                      BigDecimal fromAmount, String toBank, String toCurrency, BigDecimal toAmount,
                                      BigDecimal rate, String memo) {
        return new CurrencyExchange(companyId, exchangeDate, fromBank, fromCurrency, fromAmount,
                toBank, toCurrency, toAmount, rate, memo);
    }

    // Every field except the id and the company id is overwritten with the arguments, so passing
    // null for rate or memo clears it. There is no partial update.
    public void update(LocalDate exchangeDate, String fromBank, String fromCurrency, BigDecimal fromAmount,
                       String toBank, String toCurrency, BigDecimal toAmount, BigDecimal rate, String memo) {
        this.exchangeDate = exchangeDate;
        this.fromBank = fromBank;
        this.fromCurrency = normalizeCurrency(fromCurrency);
        this.fromAmount = fromAmount;
        this.toBank = toBank;
        this.toCurrency = normalizeCurrency(toCurrency);
        this.toAmount = toAmount;
        this.rate = rate;
        this.memo = memo;
    }

    // For example, " usd " is stored as "USD", while null, "" or "   " all become KRW.
    private static String normalizeCurrency(String currency) {
        return (currency == null || currency.isBlank()) ? "KRW" : currency.trim().toUpperCase();
    }
}
