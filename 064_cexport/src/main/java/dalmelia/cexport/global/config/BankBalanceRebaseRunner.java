/*
 * At startup, after runners with lower order values, asks the rebase service which companies need
 * rebasing and rebases each one. For each company it logs how many accounts had their initial
 * value changed.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.api.expense.BankBalanceRebaseService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 부팅 시 회사별 통장 잔액 규칙을 보정한다.
 * 각 회사를 독립 처리하므로 한 회사 실패가 다른 회사를 막지 않는다.
 */
@Slf4j
@Component
@Order(5)
@RequiredArgsConstructor
public class BankBalanceRebaseRunner implements ApplicationRunner {

    private final BankBalanceRebaseService rebaseService;

    @Override
    public void run(ApplicationArguments args) {
        for (Long companyId : rebaseService.companiesToRebase()) {
            // The catch sits inside the loop, so a failed company is only logged as a warning and
            // is not retried during this run.
            try {
                int changed = rebaseService.rebase(companyId);
                log.info("[BankBalanceRebase] companyId={} 잔액 규칙 보정 완료(초기값 바뀐 통장 {}개)",
                        companyId, changed);
            } catch (Exception e) {
                log.warn("[BankBalanceRebase] companyId={} 보정 실패 — 다음 부팅에 다시 시도", companyId, e);
            }
        }
    }
}
