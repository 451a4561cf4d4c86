/*
 * Lists a company's foreign withdrawals with the newest withdrawal date first, using creation time
 * to order withdrawals from the same day, and loads one only within its company.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.expense.ForeignWithdrawal;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ForeignWithdrawalRepository extends JpaRepository<ForeignWithdrawal, Long> {

    List<ForeignWithdrawal> findByCompanyIdOrderByWithdrawDateDescCreatedAtDesc(Long companyId);

    Optional<ForeignWithdrawal> findByIdAndCompanyId(Long id, Long companyId);
}
