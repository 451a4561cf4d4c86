package dalmelia.cexport.global.schedule;

import dalmelia.cexport.api.notification.NotificationService;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.repository.VehicleRepository;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 폐차 말소등록 마감 자동 알림 (onprem 프로필 전용).
 *
 * 동작:
 * - 말소등록 마감 = 매입일 + 30일.
 * - 6시간 간격으로 말소 대기 차량 중 마감 임박 건 추출.
 * - D-7 ~ D-4 는 MALSO_7D, D-3 ~ 만료 후 3일까지는 MALSO_3D 라벨로 알림 생성 (NotificationService 위임).
 *
 * 활성화 조건:
 * - onprem profile + app.malso-deadline.enabled=true (기본 true).
 */
@Slf4j
@Component
@Profile("onprem")
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.malso-deadline.enabled", havingValue = "true", matchIfMissing = true)
public class MalsoDeadlineNotifier {

    private final VehicleRepository vehicleRepository;
    private final NotificationService notificationService;

    /** 매입일로부터 30일 */
    private static final int DEADLINE_DAYS = 30;

    /**
     * 6시간 간격 + 애플리케이션 기동 2분 후 초회 실행.
     * 새 매입이 들어오면 다음 사이클에 자동 포함됨.
     */
    @Scheduled(initialDelayString = "120000", fixedDelayString = "21600000")
    public void notifyDeadlines() {
        // The date comes from the JVM default time zone, and it is compared against whole-day
        // deadlines, so all runs on the same calendar day give the same daysLeft.
        LocalDate today = LocalDate.now();
        List<Vehicle> vehicles = vehicleRepository.findScrapPendingDeregistration();
        int failed = 0;

        for (Vehicle v : vehicles) {
            // Vehicles without a purchase date have no deadline. They are skipped silently and are
            // not counted as failures.
            if (v.getPurchasedAt() == null) continue;

            LocalDate deadline = v.getPurchasedAt().plusDays(DEADLINE_DAYS);
            // This is negative once the deadline has passed. For example, a purchase 25 days ago
            // gives daysLeft=5 (MALSO_7D), and one 32 days ago gives -2 (MALSO_3D).
            long daysLeft = ChronoUnit.DAYS.between(today, deadline);
            String plate = (v.getPlateNo() != null && !v.getPlateNo().isBlank()) ? v.getPlateNo() : "폐차 차량";

            try {
                // Both bounds are inclusive. Anything above 7 or below -3 gets no notification.
                // Nothing here records what was sent, so a vehicle inside a window is passed again
                // on every 6-hour run.
                if (daysLeft <= 3 && daysLeft >= -3) {
                    // D-3 / D-Day / 만료 (-3일까지) → MALSO_3D
                    notificationService.createMalsoDeadline(v.getCompanyId(),
                            "폐차 말소신청 마감 3일 전 — " + plate + " (마감 " + deadline + ")",
                            "MALSO_3D", v.getId());
                } else if (daysLeft <= 7 && daysLeft > 3) {
                    // D-7 ~ D-4 → MALSO_7D
                    notificationService.createMalsoDeadline(v.getCompanyId(),
                            "폐차 말소신청 마감 1주일 전 — " + plate + " (마감 " + deadline + ")",
                            "MALSO_7D", v.getId());
                }
            } catch (Exception e) {
                // 단일 차량 처리 실패가 다른 차량 알림을 막지 않도록 격리.
                // 실패 건수만 남겨 회차별 결과를 추적할 수 있게 한다.
                failed++;
                log.warn("[MalsoDeadline] 알림 생성 실패 — vehicleId={}, plate={}, cause={}",
                        v.getId(), plate, e.getMessage());
            }
        }

        // The summary is logged only when something failed. A clean run leaves no log.
        if (failed > 0) {
            log.warn("[MalsoDeadline] 이번 회차 {}건 실패 (대상 {}대)", failed, vehicles.size());
        }
    }
}
