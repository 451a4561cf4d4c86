/*
 * Reads a company's default extra cost items in sort order and deletes all of them for a company
 * at once.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.DefaultExtraCostItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DefaultExtraCostItemRepository extends JpaRepository<DefaultExtraCostItem, Long> {

    List<DefaultExtraCostItem> findByCompanyIdOrderBySortOrderAsc(Long companyId);

    void deleteByCompanyId(Long companyId);
}
