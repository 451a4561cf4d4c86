/*
 * Records company and currency pairs: they are listed per company, tested for presence with an
 * exists query, and removed per pair by a derived delete.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.fx.CompanyFxAutoOn;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CompanyFxAutoOnRepository extends JpaRepository<CompanyFxAutoOn, Long> {
    List<CompanyFxAutoOn> findByCompanyId(Long companyId);
    boolean existsByCompanyIdAndCurrency(Long companyId, String currency);
    void deleteByCompanyIdAndCurrency(Long companyId, String currency);
}
