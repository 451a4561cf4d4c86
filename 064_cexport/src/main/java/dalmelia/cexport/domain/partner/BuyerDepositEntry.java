/*
 * Records one movement in a buyer's deposit ledger, scoped to a company: money paid in, money
 * refunded, or deposit applied to a vehicle. The three static factories fix the entry type, and
 * every value then passes through the private constructor's checks: currency normalization, amount
 * and rate validation, a required date and trimmed text. The two change methods reuse those same
 * checks, and the type is never reassigned after construction. Amounts are stored unsigned at
 * scale 2, so signedAmount supplies the sign for balance sums and amountKrwAt converts to whole
 * won.
 */
package dalmelia.cexport.domain.partner;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

import lombok.Getter;

import org.hibernate.annotations.Filter;

@Entity
@Table(name = "buyer_deposit_entry", indexes = {
        @Index(name = "idx_buyer_deposit_entry_buyer", columnList = "company_id, buyer_id"),
        @Index(name = "idx_buyer_deposit_entry_vehicle", columnList = "company_id, vehicle_id")
})
@Filter(name = "companyFilter", condition = "company_id = :companyId")
public class BuyerDepositEntry extends TenantEntity {

    // Currency code that forces a fixed rate of ONE and whole-unit amounts in the checks below.
    private static final String KRW = "KRW";
    // Largest value that fits the amount column's precision 15 and scale 2: 13 integer digits plus
    // 2 decimals.
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("9999999999999.99");
    // Largest value that fits the fx_rate column's precision 12 and scale 4: 8 integer digits plus
    // 4 decimals.
    private static final BigDecimal MAX_RATE = new BigDecimal("99999999.9999");

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Getter
    private Long id;

    @Column(name = "buyer_id", nullable = false)
    @Getter
    private Long buyerId;

    @Column(nullable = false, length = 8)
    @Getter
    private String currency;

    @Enumerated(EnumType.STRING)
    @Column(name = "entry_type", columnDefinition = "varchar(10) not null")
    @Getter
    private BuyerDepositEntryType type;

    /** 부호 없는 양수 금액. 잔액 계산 시 type에 따라 부호를 붙인다. */
    @Column(nullable = false, precision = 15, scale = 2)
    @Getter
    private BigDecimal amount;

    @Column(name = "entry_date", nullable = false)
    @Getter
    private LocalDate entryDate;

    // Always ONE for KRW entries, and may be null for other currencies when no rate was given.
    @Column(name = "fx_rate", precision = 12, scale = 4)
    @Getter
    private BigDecimal fxRate;

    // Set only by the use factory; deposit and refund entries keep it null, and no method changes
    // it afterwards.
    @Column(name = "vehicle_id")
    @Getter
    private Long vehicleId;

    @Column(length = 50)
    @Getter
    private String bank;

    @Column(length = 200)
    @Getter
    private String memo;

    private BuyerDepositEntry(
            Long companyId,
            Long buyerId,
            BuyerDepositEntryType type,
            String currency,
            BigDecimal amount,
            LocalDate entryDate,
            BigDecimal fxRate,
            Long vehicleId,
            String bank,
            String memo
    ) {
        // Currency is normalized before the amount and rate checks because both depend on it: "
        // krw " becomes "KRW", so the whole-won rule and the fixed rate apply.
        setCompanyId(companyId);
        this.buyerId = buyerId;
        this.type = type;
        this.currency = normalizeCurrency(currency);
        this.amount = checkedAmount(this.currency, amount);
        this.entryDate = requireDate(entryDate);
        this.fxRate = checkedRate(this.currency, fxRate);
        this.vehicleId = vehicleId;
        this.bank = trimToNull(bank);
        this.memo = trimToNull(memo);
    }

    public static BuyerDepositEntry deposit(Long companyId, Long buyerId, String currency,
                                            BigDecimal amount, LocalDate entryDate, BigDecimal fxRate,
                                            String bank, String memo) {
        return new BuyerDepositEntry(companyId, buyerId, BuyerDepositEntryType.DEPOSIT, currency,
                amount, entryDate, fxRate, null, bank, memo);
    }

    public static BuyerDepositEntry refund(Long companyId, Long buyerId, String currency,
                                           BigDecimal amount, LocalDate entryDate, BigDecimal fxRate,
                                           String bank, String memo) {
        return new BuyerDepositEntry(companyId, buyerId, BuyerDepositEntryType.REFUND, currency,
                amount, entryDate, fxRate, null, bank, memo);
    }

    /**
     * Creates a USE entry that applies the buyer's deposit to a vehicle.
     */
    public static BuyerDepositEntry use(Long companyId, Long buyerId, Long vehicleId, String currency,
                                        BigDecimal amount, LocalDate entryDate, BigDecimal fxRate) {
        return new BuyerDepositEntry(companyId, buyerId, BuyerDepositEntryType.USE, currency,
                amount, entryDate, fxRate, vehicleId, null, null);
    }

    // Keeps the entry's existing currency and vehicle, so the new amount and rate are checked
    // against the currency already stored.
    public void changeUse(BigDecimal amount, LocalDate entryDate, BigDecimal fxRate) {
        if (type != BuyerDepositEntryType.USE) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "디파짓 사용 기록만 금액을 바꿀 수 있어요.");
        }
        this.amount = checkedAmount(currency, amount);
        this.entryDate = requireDate(entryDate);
        this.fxRate = checkedRate(currency, fxRate);
    }

    public void changeEntry(String currency, BigDecimal amount, LocalDate entryDate, BigDecimal fxRate,
                            String bank, String memo) {
        if (type == BuyerDepositEntryType.USE) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "디파짓 입금·환불 기록만 이렇게 고칠 수 있어요.");
        }
        // Every new value is validated into a local first and only then assigned, so a failed
        // check leaves the entry fully unchanged.
        String newCurrency = normalizeCurrency(currency);
        BigDecimal newAmount = checkedAmount(newCurrency, amount);
        LocalDate newDate = requireDate(entryDate);
        BigDecimal newRate = checkedRate(newCurrency, fxRate);
        this.currency = newCurrency;
        this.amount = newAmount;
        this.entryDate = newDate;
        this.fxRate = newRate;
        this.bank = trimToNull(bank);
        this.memo = trimToNull(memo);
    }

    /** 잔액 계산용 부호 붙은 금액 — DEPOSIT은 양수, USE/REFUND는 음수. */
    public BigDecimal signedAmount() {
        // A DEPOSIT of 100.00 yields 100.00 and a REFUND of 30.00 yields -30.00, so summing all
        // entries gives the remaining balance.
        return type == BuyerDepositEntryType.DEPOSIT ? amount : amount.negate();
    }

    /** 저장된 환율 기준 원화 환산 (KRW면 금액 그대로, fxRate가 비면 null). */
    public BigDecimal amountKrw() {
        return amountKrwAt(fxRate);
    }

    /** 주어진 환율로 원화 환산. KRW면 금액 그대로, rate가 비면 null. */
    public BigDecimal amountKrwAt(BigDecimal rate) {
        // For KRW the rate argument is ignored. Otherwise the result is rounded half-up to whole
        // won: 1234.56 at 1350.5000 gives 1667273.28, which becomes 1667273.
        if (KRW.equals(currency)) return amount.setScale(0, RoundingMode.HALF_UP);
        return rate != null ? amount.multiply(rate).setScale(0, RoundingMode.HALF_UP) : null;
    }

    public static String normalizeCurrency(String currency) {
        // Null becomes an empty string so it fails the pattern with the same message. After
        // trimming and upper-casing, exactly three letters A to Z are required: "usd" passes as
        // "USD", and "US$" is rejected.
        String normalized = currency != null ? currency.trim().toUpperCase() : "";
        if (!normalized.matches("[A-Z]{3}")) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "통화를 골라 주세요(예: EUR, USD).");
        }
        return normalized;
    }

    private static BigDecimal checkedAmount(String currency, BigDecimal value) {
        // Zero and negative amounts are rejected because the sign comes from the entry type.
        if (value == null || value.signum() <= 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "금액은 0보다 커야 해요.");
        }

        // Stripping trailing zeros makes the scale checks count only significant decimals: 1000.00
        // KRW passes, 10.50 is treated as 10.5 and passes, and 10.005 fails.
        BigDecimal plain = value.stripTrailingZeros();
        if (KRW.equals(currency) && plain.scale() > 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "원화는 1원 단위로 넣어 주세요.");
        }

        if (plain.scale() > 2) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "금액은 소수 둘째 자리까지 넣을 수 있어요.");
        }
        if (value.compareTo(MAX_AMOUNT) > 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "금액이 너무 커요.");
        }

        // This cannot throw, because the scale was already limited to 2 or less; for example 10.5
        // is stored as 10.50.
        return value.setScale(2, RoundingMode.UNNECESSARY);
    }

    private static BigDecimal checkedRate(String currency, BigDecimal rate) {
        // A supplied rate is discarded for KRW.
        if (KRW.equals(currency)) return BigDecimal.ONE;
        // A non-KRW entry without a rate is allowed, and its amountKrw is then null.
        if (rate == null) return null;
        if (rate.signum() <= 0 || rate.compareTo(MAX_RATE) > 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "환율을 확인해 주세요.");
        }
        // Extra rate decimals are rounded rather than rejected: 1350.12345 becomes 1350.1235.
        return rate.setScale(4, RoundingMode.HALF_UP);
    }

    private static LocalDate requireDate(LocalDate date) {
        if (date == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "날짜를 넣어 주세요.");
        }
        return date;
    }

    private static String trimToNull(String value) {
        // Whitespace-only text is stored as null, and any other text is trimmed.
        return value != null && !value.isBlank() ? value.trim() : null;
    }

    // No-argument constructor for JPA; it skips all validation.
    protected BuyerDepositEntry() {
    }
}
