/*
 * Lists a company's foreign deposits with the newest deposit date first, using creation time to
 * order deposits from the same day, and loads one only within its company.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.expense.ForeignDeposit;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ForeignDepositRepository extends JpaRepository<ForeignDeposit, Long> {

    List<ForeignDeposit> findByCompanyIdOrderByDepositDateDescCreatedAtDesc(Long companyId);

    Optional<ForeignDeposit> findByIdAndCompanyId(Long id, Long companyId);
}
