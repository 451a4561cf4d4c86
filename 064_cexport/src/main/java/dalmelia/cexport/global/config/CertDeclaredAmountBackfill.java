/*
 * Runs at startup with order 1 as a single SQL UPDATE. It fills a missing declared amount on
 * applications whose currency is non-blank and not USD, using the linked vehicle's USD sale
 * amount.
 */
package dalmelia.cexport.global.config;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 부팅 시 — 통화가 USD가 아닌 기존 신청건의 신고 금액(declared_amount)을 채운다(멱등).
 *
 * 규칙: currency가 실제로 있고 USD가 아닌데 declared_amount가 NULL인 건 → 차량 sale_amount_usd 채움.
 * 빈 문자열/공백 currency는 대상 제외.
 */
@Slf4j
@Component
@Order(1)
@RequiredArgsConstructor
public class CertDeclaredAmountBackfill implements ApplicationRunner {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public void run(ApplicationArguments args) {
        try {
            // COALESCE writes 0 when no vehicle row matches or its sale amount is null. Because
            // every matched row then leaves the NULL filter, a second run changes nothing.
            int n = jdbcTemplate.update(
                    "UPDATE cert_application SET declared_amount = "
                  + "COALESCE((SELECT v.sale_amount_usd FROM vehicle v WHERE v.id = cert_application.vehicle_id), 0) "
                  + "WHERE declared_amount IS NULL "
                  + "AND currency IS NOT NULL "
                  + "AND UPPER(TRIM(currency)) <> 'USD' "
                  + "AND TRIM(currency) <> ''");
            if (n > 0) {
                log.info("[CertDeclaredAmountBackfill] USD 외 통화 옛 신청건 {}건 신고 금액 채움(차량 금액 칸 기준)", n);
            }
        } catch (Exception e) {
            // Any failure is logged as a warning with only its message, and startup carries on.
            log.warn("[CertDeclaredAmountBackfill] 백필 스킵/실패 — {}", e.getMessage());
        }
    }
}
