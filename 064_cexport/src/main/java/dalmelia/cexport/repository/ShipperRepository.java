/*
 * Queries one company's shippers, and every query declared here also requires active = true, so a
 * soft-deleted shipper stays in the table but drops out of these lookups. softDelete is a bulk
 * JPQL update that flushes pending changes first and clears the persistence context afterwards, so
 * entities loaded earlier become detached and must be read again. It returns the number of rows
 * changed. That number is 0 when the id is unknown, belongs to another company, or is already
 * inactive.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ShipperRepository extends JpaRepository<Shipper, Long> {

    Page<Shipper> findByCompanyIdAndActiveTrue(Long companyId, Pageable pageable);

    /**
     * The name test is a case-insensitive substring match, so a fragment finds every active
     * shipper whose name contains it.
     */
    Page<Shipper> findByCompanyIdAndActiveTrueAndNameContainingIgnoreCase(
            Long companyId, String name, Pageable pageable);

    Page<Shipper> findByCompanyIdAndActiveTrueAndType(
            Long companyId, ShipperType type, Pageable pageable);

    Page<Shipper> findByCompanyIdAndActiveTrueAndTypeAndNameContainingIgnoreCase(
            Long companyId, ShipperType type, String name, Pageable pageable);

    // 전체 활성 화주 (페이징 없음)
    List<Shipper> findByCompanyIdAndActiveTrue(Long companyId);

    /**
     * Also returns empty for an inactive shipper, so a soft-deleted shipper cannot be fetched by
     * id through this method.
     */
    Optional<Shipper> findByIdAndCompanyIdAndActiveTrue(Long id, Long companyId);

    // 이름으로 활성 화주 1건 조회
    Optional<Shipper> findFirstByCompanyIdAndNameAndActiveTrue(Long companyId, String name);

    // 활성 화주 중 사업자번호 존재 여부
    boolean existsByCompanyIdAndBusinessNoAndActiveTrue(Long companyId, String businessNo);

    // 활성 화주 이름 목록 (이름순)
    @Query("SELECT s.name FROM Shipper s WHERE s.companyId = :companyId AND s.active = true ORDER BY s.name")
    List<String> findNamesByCompanyId(@Param("companyId") Long companyId);

    // 활성 화주 수
    long countByCompanyIdAndActiveTrue(Long companyId);

    // Soft delete
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("UPDATE Shipper s SET s.active = false WHERE s.id = :id AND s.companyId = :companyId AND s.active = true")
    int softDelete(@Param("id") Long id, @Param("companyId") Long companyId);
}
