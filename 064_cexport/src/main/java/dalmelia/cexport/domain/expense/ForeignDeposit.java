/*
 * Records foreign-currency money that a company received into a bank on a given date, optionally
 * tied to a registered buyer id and/or a buyer name, with a memo. Creation goes through of and the
 * private constructor, and changes go through update. Both paths route the currency through
 * normalizeCurrency, which turns a null or blank code into USD rather than the KRW default that
 * currency exchanges use. The company id is fixed at creation.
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
 * 외화 입금 — 외화 매출(입금·정산) 내역.
 * 통화 코드는 3자리 대문자(USD, EUR 등)로 관리하며, 비어 있으면 USD로 둔다.
 */
@Entity
@Table(name = "foreign_deposit",
        indexes = {
                @Index(name = "idx_foreign_deposit_company", columnList = "company_id, deposit_date")
        })
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class ForeignDeposit extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "deposit_date", nullable = false)
    private LocalDate depositDate; // 입금 날짜

    @Column(nullable = false, length = 50)
    private String bank; // 입금 은행

    @Column(nullable = false, length = 3)
    private String currency; // 화폐 구분 (3자리 대문자)

    // The amount is stored as given; this class checks neither its sign nor its scale.
    @Column(nullable = false, precision = 18, scale = 2)
    private BigDecimal amount; // 금액

    // buyerId and buyerName are kept separately. Nothing here ties the name to the id or requires
    // either one.
    @Column(name = "buyer_id")
    private Long buyerId; // 구매자 (등록된 Buyer, 없을 수 있음)

    @Column(name = "buyer_name", length = 100)
    private String buyerName; // 구매자 이름 (nullable)

    @Column(length = 200)
    private String memo; // 비고

    private ForeignDeposit(Long companyId, LocalDate depositDate, String bank, String currency,
                           BigDecimal amount, Long buyerId, String buyerName, String memo) {
        this.setCompanyId(companyId);
        this.depositDate = depositDate;
        this.bank = bank;
        this.currency = normalizeCurrency(currency);
        this.amount = amount;
        this.buyerId = buyerId;
        this.buyerName = buyerName;
        this.memo = memo;
    }

    public static ForeignDeposit of(Long companyId, LocalDate depositDate, String bank, String currency,
                                    BigDecimal amount, Long buyerId, String buyerName, String memo) {
        return new ForeignDeposit(companyId, depositDate, bank, currency, amount, buyerId, buyerName, memo);
    }

    // Every field except the id and the company id is replaced, so a null buyerId or buyerName
    // passed here removes the earlier buyer link or name.
    public void update(LocalDate depositDate, String bank, String currency, BigDecimal amount,
                       Long buyerId, String buyerName, String memo) {
        this.depositDate = depositDate;
        this.bank = bank;
        this.currency = normalizeCurrency(currency);
        this.amount = amount;
        this.buyerId = buyerId;
        this.buyerName = buyerName;
        this.memo = memo;
    }

    // For example, " eur" becomes "EUR", while null, "" or "   " becomes USD.
    private static String normalizeCurrency(String currency) {
        return (currency == null || currency.isBlank()) ? "USD" : currency.trim().toUpperCase();
    }
}
