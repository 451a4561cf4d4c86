package dalmelia.cexport.api.expense;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.company.CompanyBank;
import dalmelia.cexport.repository.CompanyBankRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 은행 잔고 규칙 전환 보정. 구 규칙 순증감과 현재 규칙 순증감의 차이를 초기값에 흡수해
 * 화면 잔고가 유지되게 한다.
 * 보정이 필요한 은행(needsBalanceRebase)이 남아 있는 회사만 처리한다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class BankBalanceRebaseService {

    private final CompanyBankRepository companyBankRepository;
    private final BankMovementService bankMovementService;

    /** balance_rule IS NULL 은행이 남아 있는 회사 id. */
    @Transactional(readOnly = true)
    public List<Long> companiesToRebase() {
        // A company with several banks still needing a rebase would repeat, so ids are
        // de-duplicated.
        return companyBankRepository.findByBalanceRuleIsNull().stream()
                .map(TenantEntity::getCompanyId).distinct().toList();
    }

    @Transactional
    public int rebase(Long companyId) {
        List<CompanyBank> banks = companyBankRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream()
                .filter(CompanyBank::needsBalanceRebase).toList();
        // Nothing to rebase, so the ledger-wide aggregation below is skipped entirely.
        if (banks.isEmpty()) return 0;

        // 보정액 Δ = 구 규칙 순증감 − 현재 규칙 순증감 (은행|통화 키별)
        Map<String, BigDecimal> legacy = bankMovementService.legacyNetByKey(companyId);
        Map<String, BigDecimal> current = BankMovementService.netByKey(
                bankMovementService.snapshot(companyId).moves());

        int changed = 0;
        for (CompanyBank b : banks) {
            BigDecimal delta = BigDecimal.ZERO;
            // 초기값이 없거나 0인 은행은 보정액 0
            if (b.getInitialBalance() != null && b.getInitialBalance().signum() != 0) {
                String key = BankMovementService.keyOf(b.getName(), b.getCurrencyOrDefault());
                // Example: legacy net +1,000,000 and current net +400,000 for "A|KRW" give a delta
                // of 600,000, which keeps the displayed balance unchanged.
                delta = legacy.getOrDefault(key, BigDecimal.ZERO).subtract(current.getOrDefault(key, BigDecimal.ZERO));
                if (delta.signum() != 0) {
                    changed++;
                    log.info("[BankBalanceRebase] companyId={} bank={} 초기값 {} 보정(현재잔고 유지)",
                            companyId, key, delta.toPlainString());
                }
            }
            // This runs for every bank needing a rebase, even with a zero delta, not only for the
            // counted ones.
            b.rebaseBalance(delta);
        }
        // Counts banks whose delta was non-zero, not banks processed.
        return changed;
    }
}
