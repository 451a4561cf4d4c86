/*
 * Reads a company's bank rows in sort order, finds banks with no balance rule across all
 * companies, and deletes all banks of one company.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.company.CompanyBank;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CompanyBankRepository extends JpaRepository<CompanyBank, Long> {
    List<CompanyBank> findByCompanyIdOrderBySortOrderAsc(Long companyId);

    /** 잔고 규칙(balanceRule)이 지정되지 않은 은행 목록. */
    List<CompanyBank> findByBalanceRuleIsNull();

    void deleteByCompanyId(Long companyId);
}
