/*
 * Spring Data JPA repository for vehicle attachments, where every query is filtered by company id
 * so one company's rows never surface for another. Derived finders list a vehicle's files oldest
 * upload first, fetch one attachment, or test whether any exist. Two JPQL queries join each
 * attachment to its document type and return rows shaped as VehicleCustomDocView, ready for its
 * byVehicle and zipNames helpers.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleAttachment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * In the two custom queries, the select aliases must match the VehicleCustomDocView getter names
 * for Spring Data to map the rows. They keep only non-deleted types of the same company, and order
 * by sortOrder, then the type id, upload time and attachment id.
 */
public interface VehicleAttachmentRepository extends JpaRepository<VehicleAttachment, Long> {

    /**
     * The In variant below returns the rows for many vehicles in one query and mixes them in
     * upload order, so callers group them by vehicleId.
     */
    List<VehicleAttachment> findByCompanyIdAndVehicleIdOrderByUploadedAtAsc(
            Long companyId, Long vehicleId);

    // 여러 차량의 첨부를 한 번에 조회.
    List<VehicleAttachment> findByCompanyIdAndVehicleIdInOrderByUploadedAtAsc(
            Long companyId, List<Long> vehicleIds);

    /**
     * Empty when the id exists but belongs to another company, so that case looks the same as not
     * found.
     */
    Optional<VehicleAttachment> findByIdAndCompanyId(Long id, Long companyId);

    boolean existsByCompanyIdAndVehicleId(Long companyId, Long vehicleId);

    // 환급용 커스텀 서류: 문서종류가 환급 포함인 첨부를 서류명(종류명)까지 풀어서.
    @Query("""
            select a.vehicleId as vehicleId, t.name as typeName,
                   t.targetOwnerTypes as targetOwnerTypes, t.targetOwnerGroup as targetOwnerGroup,
                   a.fileName as fileName, a.s3Key as s3Key
            from VehicleAttachment a, VehicleDocType t
            where a.companyId = :companyId and a.vehicleId in :vehicleIds
              and t.id = a.docTypeId and t.companyId = :companyId
              and t.deleted = false and t.includeTaxRefund = true
            order by t.sortOrder, t.id, a.uploadedAt, a.id
            """)
    List<VehicleCustomDocView> findTaxRefundCustomDocs(
            @Param("companyId") Long companyId, @Param("vehicleIds") List<Long> vehicleIds);

    // 말소용 커스텀 서류: includeMalso 체크한 종류의 첨부만.
    @Query("""
            select a.vehicleId as vehicleId, t.name as typeName,
                   t.targetOwnerTypes as targetOwnerTypes, t.targetOwnerGroup as targetOwnerGroup,
                   a.fileName as fileName, a.s3Key as s3Key
            from VehicleAttachment a, VehicleDocType t
            where a.companyId = :companyId and a.vehicleId in :vehicleIds
              and t.id = a.docTypeId and t.companyId = :companyId
              and t.deleted = false and t.includeMalso = true
            order by t.sortOrder, t.id, a.uploadedAt, a.id
            """)
    List<VehicleCustomDocView> findMalsoCustomDocs(
            @Param("companyId") Long companyId, @Param("vehicleIds") List<Long> vehicleIds);
}
