/*
 * Reads a company's expenses, either all of them or within a date range, plus the prices of
 * VAT-included, non-income expenses for chosen months. The month filter compares year times 100
 * plus month, so month 3 of year Y matches the list entry Y*100+3. When noPeriod is true, the
 * month list is ignored and every date counts.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.expense.Expense;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ExpenseRepository extends JpaRepository<Expense, Long> {

    /**
     * Both bounds are inclusive, and rows with the same date come newest-created first.
     */
    List<Expense> findByCompanyIdAndExpenseDateBetweenOrderByExpenseDateDescCreatedAtDesc(
            Long companyId, LocalDate from, LocalDate to);

    List<Expense> findByCompanyIdOrderByExpenseDateDescCreatedAtDesc(Long companyId);

    Optional<Expense> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * 부가세 포함(vatIncluded)·수입 아닌 지출 중 price 가 있는 행의 금액(price)만 추출.
     *
     * @param months 각 원소는 yyyyMM 정수. noPeriod=true 면 무시 + 전체 기간.
     */
    @Query("""
            SELECT e.price FROM Expense e
             WHERE e.companyId = :companyId
               AND e.vatIncluded = TRUE
               AND e.income = FALSE
               AND e.price IS NOT NULL
               AND (:noPeriod = TRUE OR (YEAR(e.expenseDate) * 100 + MONTH(e.expenseDate)) IN :months)
            """)
    List<BigDecimal> findVatIncludedExpensePrices(@Param("companyId") Long companyId,
                                                  @Param("noPeriod") boolean noPeriod,
                                                  @Param("months") List<Integer> months);
}
