/*
 * Reads and changes per-company notifications and creates them for CERT_RECEIVED, MALSO_DEADLINE
 * and CUSTOMS_FIELD_TRUNCATED events. Listing loads one page, then turns references to a
 * certificate application into the vehicle that application belongs to, using one batch lookup.
 * The MALSO_DEADLINE and CUSTOMS_FIELD_TRUNCATED creators skip saving when a matching row already
 * exists.
 */
package dalmelia.cexport.api.notification;

import dalmelia.cexport.api.notification.dto.response.NotificationDto;
import dalmelia.cexport.domain.notification.Notification;
import dalmelia.cexport.domain.notification.NotificationType;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.NotificationRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class NotificationService {

    private final NotificationRepository notificationRepository;
    private final CertApplicationRepository certApplicationRepository;

    @Transactional(readOnly = true)
    public long unreadCount(Long companyId) {
        return notificationRepository.countByCompanyIdAndReadFalse(companyId);
    }

    @Transactional(readOnly = true)
    public Page<NotificationDto> list(Long companyId, Pageable pageable) {
        Page<Notification> page = notificationRepository.findByCompanyIdOrderByCreatedAtDesc(companyId, pageable);
        // The lookup runs once for the whole page, so it is one query rather than one per
        // notification.
        Map<Long, Long> certAppToVehicle = resolveCertAppVehicleIds(page.getContent(), companyId);
        return page.map(n -> {
            if ("CERT_APPLICATION".equals(n.getRefType()) && n.getRefId() != null) {
                // Example: a notification stored as CERT_APPLICATION/7, where application 7 has
                // vehicle 42, is returned as VEHICLE/42. If 7 is absent from the map (not found
                // for this company, or it has no vehicle), the stored reference is kept.
                Long vehicleId = certAppToVehicle.get(n.getRefId());
                if (vehicleId != null) {
                    return NotificationDto.from(n, "VEHICLE", vehicleId);
                }
            }
            return NotificationDto.from(n);
        });
    }

    /**
     * Maps each certificate-application id referenced on the page to its vehicle id; the company
     * id is passed to the lookup as well.
     */
    private Map<Long, Long> resolveCertAppVehicleIds(List<Notification> notifications, Long companyId) {
        List<Long> certAppIds = notifications.stream()
                .filter(n -> "CERT_APPLICATION".equals(n.getRefType()) && n.getRefId() != null)
                .map(Notification::getRefId)
                .distinct()
                .toList();
        // An empty id list skips the query and yields an empty immutable map.
        if (certAppIds.isEmpty()) {
            return Map.of();
        }
        // Applications without a vehicle are dropped first because Collectors.toMap throws on null
        // values.
        return certApplicationRepository.findByIdInAndCompanyId(certAppIds, companyId).stream()
                .filter(c -> c.getVehicle() != null)
                .collect(Collectors.toMap(CertApplication::getId, c -> c.getVehicle().getId()));
    }

    @Transactional
    public void markRead(Long companyId, Long id) {
        // Looking up by id and company together makes another company's notification
        // indistinguishable from a missing one.
        Notification n = notificationRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "알림을 찾을 수 없습니다."));
        // No save follows; the change is made on the instance loaded within this transaction.
        n.markRead();
    }

    @Transactional
    public void markAllRead(Long companyId) {
        notificationRepository.markAllRead(companyId);
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        int deleted = notificationRepository.deleteByIdAndCompanyId(id, companyId);
        // The delete returns the affected row count; zero means the id did not exist for this
        // company.
        if (deleted == 0) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "알림을 찾을 수 없습니다.");
        }
    }

    @Transactional
    public void deleteAll(Long companyId) {
        notificationRepository.deleteAllByCompanyId(companyId);
    }

    /** 관세사 필증 회신 알림 생성 */
    @Transactional
    public void createCertReceived(Long companyId, String message, Long vehicleId) {
        // Stored directly with a VEHICLE reference, so list returns it unchanged.
        notificationRepository.save(Notification.builder()
                .companyId(companyId)
                .type(NotificationType.CERT_RECEIVED)
                .message(message)
                .refType("VEHICLE")
                .refId(vehicleId)
                .build());
    }

    /** 말소 기한 임박 알림 생성 (마일스톤별 1건) */
    @Transactional
    public void createMalsoDeadline(Long companyId, String message, String milestone, Long vehicleId) {
        // The milestone string is stored in refType, so each vehicle gets its own row per
        // milestone. A repeat call with the same company, milestone and vehicle returns here
        // without saving.
        if (notificationRepository.existsByCompanyIdAndTypeAndRefTypeAndRefId(
                companyId, NotificationType.MALSO_DEADLINE, milestone, vehicleId)) {
            return;
        }
        notificationRepository.save(Notification.builder()
                .companyId(companyId)
                .type(NotificationType.MALSO_DEADLINE)
                .message(message)
                .refType(milestone)
                .refId(vehicleId)
                .build());
    }

    /** 세관 필드 잘림 알림 생성 (새 트랜잭션에서 실행 — 외부 트랜잭션 커밋과 독립) */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void createCustomsTruncated(Long companyId, String message, Long certApplicationId) {
        // certApplicationId로 중복 방지 — 같은 필증 신청에 대해 알림은 1건만 생성
        if (certApplicationId != null && notificationRepository.existsByCompanyIdAndTypeAndRefTypeAndRefId(
                companyId, NotificationType.CUSTOMS_FIELD_TRUNCATED, "CERT_APPLICATION", certApplicationId)) {
            return;
        }
        // With a null certApplicationId the duplicate check above is skipped, so every such call
        // saves a new row with no reference.
        notificationRepository.save(Notification.builder()
                .companyId(companyId)
                .type(NotificationType.CUSTOMS_FIELD_TRUNCATED)
                .message(message)
                .refType(certApplicationId == null ? null : "CERT_APPLICATION")
                .refId(certApplicationId)
                .build());
    }
}
