package dalmelia.cexport.repository;

import dalmelia.cexport.domain.notification.Notification;
import dalmelia.cexport.domain.notification.NotificationType;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * These bulk updates and deletes go straight to the database. markAllRead, deleteByIdAndCompanyId
 * and deleteAllByCompanyId clear the persistence context afterward, so previously loaded
 * notifications become detached. deleteByCompanyIdAndVehicleRef does not clear it. It matches
 * MALSO_DEADLINE notifications by refId whatever their refType, so their refId is read as a
 * vehicle id.
 */
public interface NotificationRepository extends JpaRepository<Notification, Long> {

    /**
     * Counts only unread notifications of this company.
     */
    long countByCompanyIdAndReadFalse(Long companyId);

    /** 같은 대상(refType+refId)·타입에 대한 알림이 이미 있는지 확인. */
    boolean existsByCompanyIdAndTypeAndRefTypeAndRefId(
            Long companyId, NotificationType type, String refType, Long refId);

    Page<Notification> findByCompanyIdOrderByCreatedAtDesc(Long companyId, Pageable pageable);

    /**
     * Matching companyId means an id from another company returns empty.
     */
    Optional<Notification> findByIdAndCompanyId(Long id, Long companyId);

    /** read=false 인 행만 갱신해 영향 행수 반환. 0이면 이미 모두 읽음 상태. */
    @Modifying(clearAutomatically = true)
    @Query("update Notification n set n.read = true where n.companyId = :companyId and n.read = false")
    int markAllRead(@Param("companyId") Long companyId);

    /**
     * 단건 삭제 — companyId 일치까지 묶어 다른 회사 알림을 못 지우게 한다.
     * read 여부 무관.
     * @return 삭제된 행수 (0이면 대상 없음/회사 불일치)
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from Notification n where n.id = :id and n.companyId = :companyId")
    int deleteByIdAndCompanyId(@Param("id") Long id, @Param("companyId") Long companyId);

    /**
     * 차량(refId)을 가리키는 알림 삭제: refType='VEHICLE' 이거나 MALSO_DEADLINE 타입인 것.
     * 읽음 여부 무관.
     */
    @Modifying
    @Query("delete from Notification n where n.companyId = :companyId and n.refId = :vehicleId "
            + "and (n.refType = 'VEHICLE' or n.type = dalmelia.cexport.domain.notification.NotificationType.MALSO_DEADLINE)")
    int deleteByCompanyIdAndVehicleRef(@Param("companyId") Long companyId, @Param("vehicleId") Long vehicleId);

    /** 회사 전체 알림 삭제. 읽음 여부 무관. @return 삭제된 행수 */
    @Modifying(clearAutomatically = true)
    @Query("delete from Notification n where n.companyId = :companyId")
    int deleteAllByCompanyId(@Param("companyId") Long companyId);
}
