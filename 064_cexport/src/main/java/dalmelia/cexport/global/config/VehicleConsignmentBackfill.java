package dalmelia.cexport.global.config;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 위탁 여부 백필 — {@code consignment} 컬럼이 NULL 인 차량의 boolean 값 채움.
 *
 * <p>백필 시 {@code consignment_fee IS NOT NULL} 을 위탁 근거로 삼는다.
 * 이미 채워진 건수에는 영향 없음 — 멱등 실행.
 */
@Slf4j
@Component
@RequiredArgsConstructor
@Order(1)
public class VehicleConsignmentBackfill implements ApplicationRunner {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public void run(ApplicationArguments args) {
        try {
            // The WHERE consignment IS NULL filter makes a rerun touch nothing and return 0. Rows
            // already set are never rewritten, even if their consignment_fee changes later.
            int n = jdbcTemplate.update(
                "UPDATE vehicle " +
                "SET consignment = CASE WHEN consignment_fee IS NOT NULL THEN TRUE ELSE FALSE END " +
                "WHERE consignment IS NULL"
            );
            // Logs only when rows were filled, so a normal startup after the first backfill prints
            // nothing.
            if (n > 0) {
                log.info("[VehicleConsignmentBackfill] 위탁 여부 빈 차량 {}건 채움(위탁료 유무 기준)", n);
            }
        } catch (Exception e) {
            log.warn("[VehicleConsignmentBackfill] 백필 스킵/실패 — {}", e.getMessage());
        }
    }
}
