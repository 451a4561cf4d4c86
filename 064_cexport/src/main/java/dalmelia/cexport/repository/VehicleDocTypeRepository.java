package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleDocType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Types are soft-deleted, and the list, count and name checks skip deleted ones, so a deleted
 * type's name can be used again.
 */
public interface VehicleDocTypeRepository extends JpaRepository<VehicleDocType, Long> {

    List<VehicleDocType> findByCompanyIdAndDeletedFalseOrderBySortOrderAscIdAsc(Long companyId);

    Optional<VehicleDocType> findByIdAndCompanyId(Long id, Long companyId);

    // 회사별 종류 개수
    long countByCompanyIdAndDeletedFalse(Long companyId);

    // 같은 이름 중복 방지(추가 시)
    boolean existsByCompanyIdAndNameAndDeletedFalse(Long companyId, String name);

    // 같은 이름 중복 방지(수정 시, 자기 자신 제외)
    boolean existsByCompanyIdAndNameAndDeletedFalseAndIdNot(Long companyId, String name, Long id);
}
