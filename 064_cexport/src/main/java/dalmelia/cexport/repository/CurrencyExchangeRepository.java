/*
 * Lists a company's currency exchanges newest first, breaking same-day ties by creation time, and
 * loads one by id only within its company.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.expense.CurrencyExchange;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CurrencyExchangeRepository extends JpaRepository<CurrencyExchange, Long> {

    List<CurrencyExchange> findByCompanyIdOrderByExchangeDateDescCreatedAtDesc(Long companyId);

    Optional<CurrencyExchange> findByIdAndCompanyId(Long id, Long companyId);
}
