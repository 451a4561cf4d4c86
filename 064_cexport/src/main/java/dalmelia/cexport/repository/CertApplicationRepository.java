/*
 * Queries license applications per company, by vehicle, by external case id and by invoice
 * sequence, and updates the customs agent in bulk. findByVehicleId, existsByVehicleId,
 * findByVehicleIdIn and findByExternalCaseId match across companies. The bulk update replaces only
 * agents equal to '-'. It flushes before it runs and clears the persistence context afterwards, so
 * entities loaded before the call become detached.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.ShipType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CertApplicationRepository extends JpaRepository<CertApplication, Long> {

    Page<CertApplication> findByCompanyId(Long companyId, Pageable pageable);

    Page<CertApplication> findByCompanyIdAndShipType(Long companyId, ShipType shipType, Pageable pageable);

    /**
     * The path through vehicle and shipper is an implicit inner join, so an application without a
     * vehicle, or whose vehicle has no shipper, is left out.
     */
    @Query("SELECT c FROM CertApplication c WHERE c.companyId = :companyId AND c.vehicle.shipper.id = :shipperId")
    Page<CertApplication> findByCompanyIdAndShipperId(@Param("companyId") Long companyId,
                                                      @Param("shipperId") Long shipperId,
                                                      Pageable pageable);

    Optional<CertApplication> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * More than one application for the vehicle makes this Optional lookup throw.
     */
    Optional<CertApplication> findByVehicleId(Long vehicleId);

    Optional<CertApplication> findByVehicleIdAndCompanyId(Long vehicleId, Long companyId);

    /** 여러 면허 ID 를 한 번에 조회. */
    List<CertApplication> findByIdInAndCompanyId(List<Long> ids, Long companyId);

    boolean existsByVehicleId(Long vehicleId);

    @Query("SELECT c FROM CertApplication c WHERE c.vehicle.id IN :vehicleIds")
    List<CertApplication> findByVehicleIdIn(@Param("vehicleIds") List<Long> vehicleIds);

    /**
     * Each row is an Object array of vehicle id and certificate number, and null numbers are
     * skipped. A vehicle can appear several times, and its first row has the highest application
     * id.
     */
    @Query("SELECT c.vehicle.id, c.certNo FROM CertApplication c " +
           "WHERE c.companyId = :companyId AND c.vehicle.id IN :vehicleIds AND c.certNo IS NOT NULL " +
           "ORDER BY c.id DESC")
    List<Object[]> findCertNosByCompanyIdAndVehicleIdIn(@Param("companyId") Long companyId,
                                                        @Param("vehicleIds") List<Long> vehicleIds);

    @Query("SELECT DISTINCT c.customsAgent FROM CertApplication c WHERE c.companyId = :companyId")
    List<String> findDistinctCustomsAgentsByCompanyId(@Param("companyId") Long companyId);

    /**
     * MAX gives null, not 0, when the company has no application with a sequence.
     */
    @Query("SELECT MAX(c.invoiceSeq) FROM CertApplication c WHERE c.companyId = :companyId")
    Integer findMaxInvoiceSeqByCompanyId(@Param("companyId") Long companyId);

    /**
     * Several applications can share one invoice sequence, so all of them are returned.
     */
    @Query("SELECT c FROM CertApplication c WHERE c.companyId = :companyId AND c.invoiceSeq = :invoiceSeq")
    List<CertApplication> findByCompanyIdAndInvoiceSeq(@Param("companyId") Long companyId,
                                                       @Param("invoiceSeq") Integer invoiceSeq);

    List<CertApplication> findByCompanyIdAndExternalCaseId(Long companyId, String externalCaseId);

    /**
     * 외부 접수번호(externalCaseId)로 면허 조회. 회사 조건 없음.
     */
    List<CertApplication> findByExternalCaseId(String externalCaseId);

    /**
     * 지정한 면허들 중 관세사가 '-' 인 행만 brokerName 으로 갱신한다. 기존 관세사는 보존.
     * 실행 전 플러시하고, 실행 후 영속성 컨텍스트를 비워 갱신값이 바로 읽히게 한다.
     */
    @Modifying(flushAutomatically = true, clearAutomatically = true)
    @Query("UPDATE CertApplication c SET c.customsAgent = :brokerName WHERE c.companyId = :companyId AND c.id IN :ids AND c.customsAgent = '-'")
    int recordSentCustomsAgent(@Param("companyId") Long companyId,
                               @Param("ids") List<Long> ids,
                               @Param("brokerName") String brokerName);
}
