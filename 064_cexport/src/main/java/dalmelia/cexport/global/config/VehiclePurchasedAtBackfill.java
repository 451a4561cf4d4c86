package dalmelia.cexport.global.config;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 매입일 백필 — {@code purchased_at} 이 NULL 인 차량을 {@code created_at} 으로 백필.
 *
 * <p>시간 부분은 DATE 로 절단해서 넣는다.
 *
 * <p>이미 채워진 건수에는 영향 없음 — 멱등 실행.
 */
@Slf4j
@Component
@RequiredArgsConstructor
@Order(1)
public class VehiclePurchasedAtBackfill implements ApplicationRunner {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public void run(ApplicationArguments args) {
        try {
            // Rows with a NULL created_at stay NULL and are retried on every startup. The CAST
            // keeps only the date, so a 14:30 registration becomes that day's date.
            int n = jdbcTemplate.update(
                "UPDATE vehicle SET purchased_at = CAST(created_at AS DATE) " +
                "WHERE purchased_at IS NULL AND created_at IS NOT NULL"
            );
            if (n > 0) {
                log.info("[VehiclePurchasedAtBackfill] 매입일 빈 차량 {}건을 등록일로 백필", n);
            }
        } catch (Exception e) {
            // Failures are only logged so a failed backfill never stops application startup.
            log.warn("[VehiclePurchasedAtBackfill] 백필 스킵/실패 — {}", e.getMessage());
        }
    }
}
