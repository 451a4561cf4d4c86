/*
 * Lists a company's expense handlers in sort order and removes every handler of one company in one
 * call.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.expense.ExpenseHandler;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExpenseHandlerRepository extends JpaRepository<ExpenseHandler, Long> {

    List<ExpenseHandler> findByCompanyIdOrderBySortOrderAsc(Long companyId);

    void deleteByCompanyId(Long companyId);
}
