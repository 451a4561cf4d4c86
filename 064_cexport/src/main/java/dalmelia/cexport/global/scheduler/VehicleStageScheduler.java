package dalmelia.cexport.global.scheduler;

import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.repository.VehicleRepository;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 차량 단계 자동 진행 스케줄러.
 *
 * exportedAt(선적일)이 오늘 이하인 미완료 차량의 단계를 날짜 기준으로 재계산한다.
 *
 * - 매일 00:05 KST 실행
 * - exportedAt 이 null 이거나 미래인 차량은 건드리지 않음
 * - recomputeStageFromDates() 로 단계 보정
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class VehicleStageScheduler {

    private final VehicleRepository vehicleRepository;

    /**
     * 매일 00:05 KST — 선적일 도달 차량 자동 COMPLETED 전환.
     */
    @Scheduled(cron = "0 5 0 * * *", zone = "Asia/Seoul")
    @Transactional
    public void advanceCompletedByShipDate() {
        // The cron runs in Asia/Seoul, so this date is taken in the same zone.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));

        // Excluding COMPLETED keeps finished vehicles from being reloaded every night.
        List<Vehicle> candidates = vehicleRepository
                .findByStageNotAndExportedAtIsNotNullAndExportedAtLessThanEqual(
                        VehicleStage.COMPLETED,
                        today
                );

        if (candidates.isEmpty()) {
            log.info("[VehicleStageScheduler] 자동 완료 전환 대상 없음");
            return;
        }

        int count = 0;
        for (Vehicle v : candidates) {
            // The change is flushed at commit. The count includes every candidate, whether or not
            // its stage actually changed.
            v.recomputeStageFromDates(today);
            // @Transactional + Dirty Checking — save() 호출 불필요
            count++;
        }

        log.info("[VehicleStageScheduler] {}대 자동 완료 전환 (exportedAt <= {})", count, today);
    }
}
