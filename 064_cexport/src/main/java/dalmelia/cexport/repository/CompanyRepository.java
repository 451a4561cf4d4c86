/*
 * Finds a company by its business number; more than one match makes the Optional lookup throw.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.company.Company;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CompanyRepository extends JpaRepository<Company, Long> {

    Optional<Company> findByBusinessNo(String businessNo);
}
