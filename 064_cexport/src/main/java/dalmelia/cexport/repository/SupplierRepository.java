/*
 * Pages one company's suppliers by name fragment, by shipper, by both, or through findWithFilters.
 * findWithFilters combines type, shipper and search in one query, and a null value for any of them
 * switches off that condition. There, search matches name or ceoName case-insensitively as a
 * substring. Its countQuery repeats the same predicates without JOIN FETCH so that page totals
 * follow the same filters; the two strings must be edited together.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.partner.SupplierType;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SupplierRepository extends JpaRepository<Supplier, Long> {

    /**
     * Returns empty both for a missing id and for a supplier that belongs to another company.
     */
    Optional<Supplier> findByIdAndCompanyId(Long id, Long companyId);

    // 이름으로 공급업체 1건 조회
    Optional<Supplier> findFirstByCompanyIdAndName(Long companyId, String name);

    Page<Supplier> findByCompanyId(Long companyId, Pageable pageable);
    Page<Supplier> findByCompanyIdAndNameContainingIgnoreCase(
            Long companyId, String name, Pageable pageable);

    /**
     * Compares the shipper's id through the association path shipper.id.
     */
    Page<Supplier> findByCompanyIdAndShipperId(
            Long companyId, Long shipperId, Pageable pageable);

    /**
     * Applies the shipper condition and the case-insensitive name substring together.
     */
    Page<Supplier> findByCompanyIdAndShipperIdAndNameContainingIgnoreCase(
            Long companyId, Long shipperId, String name, Pageable pageable);

    // nullable 파라미터 3종을 IS NULL 가드로 한 번에 처리
    @Query(value = "SELECT s FROM Supplier s JOIN FETCH s.shipper " +
           "WHERE s.companyId = :companyId " +
           "AND (:type IS NULL OR s.type = :type) " +
           "AND (:shipperId IS NULL OR s.shipper.id = :shipperId) " +
           "AND (:search IS NULL " +
           "     OR LOWER(s.name) LIKE LOWER(CONCAT('%',:search,'%')) " +
           "     OR LOWER(s.ceoName) LIKE LOWER(CONCAT('%',:search,'%')))",
           countQuery = "SELECT COUNT(s) FROM Supplier s " +
           "WHERE s.companyId = :companyId " +
           "AND (:type IS NULL OR s.type = :type) " +
           "AND (:shipperId IS NULL OR s.shipper.id = :shipperId) " +
           "AND (:search IS NULL " +
           "     OR LOWER(s.name) LIKE LOWER(CONCAT('%',:search,'%')) " +
           "     OR LOWER(s.ceoName) LIKE LOWER(CONCAT('%',:search,'%')))")
    Page<Supplier> findWithFilters(
            @Param("companyId") Long companyId,
            @Param("type") SupplierType type,
            @Param("shipperId") Long shipperId,
            @Param("search") String search,
            Pageable pageable);
}
