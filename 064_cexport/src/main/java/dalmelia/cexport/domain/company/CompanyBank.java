package dalmelia.cexport.domain.company;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회사별 은행 계좌 엔티티
 * - TenantEntity 상속: 회사 단위로 데이터 구분
 */
@Entity
@Table(
        name = "company_bank",
        indexes = @Index(name = "idx_company_bank_company", columnList = "company_id, sort_order")
)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CompanyBank extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 은행명 (최대 50자) */
    @Column(nullable = false, length = 50)
    private String name;

    /** 정렬 순서 */
    @Column(name = "sort_order", nullable = false)
    private int sortOrder;

    /** 초기 잔액 기준값 */
    @Column(name = "initial_balance", precision = 15, scale = 2)
    private BigDecimal initialBalance = BigDecimal.ZERO;

    // ── 계좌 통화 (3자리 코드, 미설정 시 KRW 로 간주) ──
    @Column(length = 3)
    private String currency;

    /**
     * 잔액 산식 버전.
     * null = 구 규칙 (rebase 대상), 2 = 현재 규칙.
     */
    @Column(name = "balance_rule")
    private Integer balanceRule;

    /** 현재 산식 버전 상수. */
    public static final int CURRENT_BALANCE_RULE = 2;

    /**
     * Shorter overloads default to a zero initial balance and KRW.
     */
    public static CompanyBank of(Long companyId, String name, int sortOrder) {
        return of(companyId, name, sortOrder, BigDecimal.ZERO, "KRW");
    }

    public static CompanyBank of(Long companyId, String name, int sortOrder, BigDecimal initialBalance) {
        return of(companyId, name, sortOrder, initialBalance, "KRW");
    }

    public static CompanyBank of(Long companyId, String name, int sortOrder, BigDecimal initialBalance, String currency) {
        CompanyBank bank = new CompanyBank();
        bank.setCompanyId(companyId);
        bank.name = name;
        bank.sortOrder = sortOrder;
        // A null initial balance becomes zero, so rows built here never hold null.
        bank.initialBalance = initialBalance != null ? initialBalance : BigDecimal.ZERO;
        bank.currency = normalizeCurrency(currency);
        bank.balanceRule = CURRENT_BALANCE_RULE;  // 신규 row 는 현재 규칙 — rebase 불필요
        return bank;
    }

    /** 산식 버전이 없는 row 여부 (rebase 대상). */
    public boolean needsBalanceRebase() {
        // Null marks a row stored under the older rule; only such rows need rebasing.
        return balanceRule == null;
    }

    /**
     * initialBalance 에 delta 를 더하고(null 은 0 으로 취급) 현재 산식 버전으로 승격한다.
     */
    public void rebaseBalance(BigDecimal delta) {
        // Each call adds delta again, even on a rule-2 row, so check needsBalanceRebase first.
        // Example: 1000.00 with delta -250.00 becomes 750.00 and balanceRule 2.
        BigDecimal base = this.initialBalance != null ? this.initialBalance : BigDecimal.ZERO;
        this.initialBalance = base.add(delta != null ? delta : BigDecimal.ZERO);
        this.balanceRule = CURRENT_BALANCE_RULE;
    }

    /** 결측 통화는 KRW, 그 외는 공백 제거 후 대문자로 정규화. */
    private static String normalizeCurrency(String currency) {
        // Example: " usd " is stored as "USD". Length is not checked against the 3-character
        // column.
        return (currency == null || currency.isBlank()) ? "KRW" : currency.trim().toUpperCase();
    }

    /** 통화 미설정 계좌는 기본 통화 KRW. */
    public String getCurrencyOrDefault() {
        // Returns the stored value as is; only null or blank falls back to KRW.
        return (currency == null || currency.isBlank()) ? "KRW" : currency;
    }
}
