/*
 * Holds one spending or income entry for a company: the date, bank, description, an amount in won,
 * flags for income and VAT, and an optional linked user id and free-text staff name. It is created
 * through of, which delegates to the private constructor, and modified through updateFields, which
 * replaces every field except the id and the company id. Unlike the foreign-currency entries, no
 * value is normalized on the way in.
 */
package dalmelia.cexport.domain.expense;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "expense")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Expense extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "expense_date", nullable = false)
    private LocalDate expenseDate; // 사용 날짜

    @Column(length = 50)
    private String bank; // 사용 은행 (단일)

    @Column(length = 500)
    private String content; // 사용 내용

    /**
     * Scale 0 keeps whole numbers only, and precision 15 allows at most 15 digits.
     */
    @Column(precision = 15, scale = 0)
    private BigDecimal price; // 가격 (원화)

    /**
     * The false default matters only for an instance made through the protected no-arg
     * constructor, because the private constructor always assigns the argument.
     */
    @Column(nullable = false)
    private boolean income = false; // 입금 여부 (false=인출)

    @Column(name = "vat_included", nullable = false)
    private boolean vatIncluded = false; // vat포함 여부

    /**
     * staffUserId and etcName are independent. Nothing here requires either one or prevents both
     * from being set.
     */
    @Column(name = "staff_user_id")
    private Long staffUserId; // 직원 (User 연결, 없을 수 있음)

    @Column(name = "etc_name", length = 100)
    private String etcName; // 기타(직원의 다른 이름)

    private Expense(Long companyId, LocalDate expenseDate, String bank, String content, BigDecimal price,
                    boolean income, boolean vatIncluded, Long staffUserId, String etcName) {
        this.expenseDate = expenseDate;
        this.bank = bank;
        this.content = content;
        this.price = price;
        this.income = income;
        this.vatIncluded = vatIncluded;
        this.staffUserId = staffUserId;
        this.etcName = etcName;
        this.setCompanyId(companyId);
    }

    public static Expense of(Long companyId, LocalDate expenseDate, String bank, String content, BigDecimal price,
                             boolean income, boolean vatIncluded, Long staffUserId, String etcName) {
        return new Expense(companyId, expenseDate, bank, content, price, income, vatIncluded,
                staffUserId, etcName);
    }

    /**
     * Every argument is written as given, so passing null for bank, content, price, staffUserId or
     * etcName clears that value.
     */
    public void updateFields(LocalDate expenseDate, String bank, String content, BigDecimal price,
                             boolean income, boolean vatIncluded, Long staffUserId, String etcName) {
        this.expenseDate = expenseDate;
        this.bank = bank;
        this.content = content;
        this.price = price;
        this.income = income;
        this.vatIncluded = vatIncluded;
        this.staffUserId = staffUserId;
        this.etcName = etcName;
    }
}
