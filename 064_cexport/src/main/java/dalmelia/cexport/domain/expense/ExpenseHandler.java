/*
 * Stores a named staff entry per company with an integer sort position, and indexes the company id
 * together with the sort order so that a company's entries can be listed in order.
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

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

// 직원 (테넌트별)
@Entity
@Table(name = "expense_handler",
        indexes = {
                @Index(name = "idx_expense_handler_company", columnList = "company_id, sort_order")
        })
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class ExpenseHandler extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 50)
    private String name;

    @Column(name = "sort_order", nullable = false)
    private int sortOrder;

    // The object is built through the protected no-arg constructor with its fields assigned
    // directly. The name and sortOrder are stored as given, with no check for a duplicate sort
    // position.
    public static ExpenseHandler of(Long companyId, String name, int sortOrder) {
        ExpenseHandler h = new ExpenseHandler();
        h.setCompanyId(companyId);
        h.name = name;
        h.sortOrder = sortOrder;
        return h;
    }
}
