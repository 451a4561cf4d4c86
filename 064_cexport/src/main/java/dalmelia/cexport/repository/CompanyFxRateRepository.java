/*
 * Stores per-company currency rates. The currency lookup returns an Optional, so two rows for the
 * same company and currency make it throw rather than pick one.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.fx.CompanyFxRate;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CompanyFxRateRepository extends JpaRepository<CompanyFxRate, Long> {
    List<CompanyFxRate> findByCompanyId(Long companyId);
    Optional<CompanyFxRate> findByCompanyIdAndCurrency(Long companyId, String currency);
    void deleteByCompanyIdAndCurrency(Long companyId, String currency);
}
