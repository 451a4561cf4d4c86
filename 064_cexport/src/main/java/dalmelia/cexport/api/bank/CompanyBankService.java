/*
 * Stores a company's ordered bank rows, either names only or names with an initial balance and
 * currency. Each replace deletes all of the company's rows and inserts the cleaned list within one
 * transaction. Both replace paths trim names, drop blanks, cut names at 50 characters and keep the
 * first of any duplicates. They stop at 30 entries and save each entry's list position as its sort
 * order.
 */
package dalmelia.cexport.api.bank;

import dalmelia.cexport.api.bank.dto.BankBalanceItem;
import dalmelia.cexport.domain.company.CompanyBank;
import dalmelia.cexport.repository.CompanyBankRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CompanyBankService {

    /**
     * Input after the thirtieth distinct entry is ignored.
     */
    private static final int MAX_ITEMS = 30;
    private static final int MAX_NAME_LENGTH = 50;

    private final CompanyBankRepository repository;

    @Transactional(readOnly = true)
    public List<String> getBanks(Long companyId) {
        // distinct collapses one bank stored under several currencies into a single name, keeping
        // the first by sort order.
        return repository.findByCompanyIdOrderBySortOrderAsc(companyId).stream()
                .map(CompanyBank::getName)
                .distinct()
                .toList();
    }

    @Transactional
    public List<String> replaceBanks(Long companyId, List<String> names) {
        List<String> cleaned = normalize(names);
        repository.deleteByCompanyId(companyId);
        // 삭제를 DB에 먼저 반영한 뒤 다시 넣는다.
        repository.flush();
        List<CompanyBank> banks = new ArrayList<>();
        for (int i = 0; i < cleaned.size(); i++) {
            // The loop index becomes the sort order, so getBanks returns names in request order.
            banks.add(CompanyBank.of(companyId, cleaned.get(i), i));
        }
        repository.saveAll(banks);
        return cleaned;
    }

    /** 은행 + 내부 초기값(이름+통화별). 현재잔고 표시는 컨트롤러에서 초기값+전기간 순액으로 조합한다. */
    @Transactional(readOnly = true)
    public List<BankBalanceItem> getBanksWithBalance(Long companyId) {
        // A null stored initial balance is reported as zero, and the currency falls back through
        // getCurrencyOrDefault.
        return repository.findByCompanyIdOrderBySortOrderAsc(companyId).stream()
                .map(b -> new BankBalanceItem(b.getName(),
                        b.getInitialBalance() != null ? b.getInitialBalance() : BigDecimal.ZERO,
                        b.getCurrencyOrDefault()))
                .toList();
    }

    /** 은행 + 내부 초기값 전체 교체. 최종잔액 = 저장된 초기값 + (전기간 순액)이 된다. (은행명+통화 기준 중복 제거) */
    @Transactional
    public List<BankBalanceItem> replaceBanksWithBalance(Long companyId, List<BankBalanceItem> items) {
        // (은행명+통화) 기준 중복 제거 (같은 은행·같은 통화는 하나, 통화가 다르면 별 행 보존).
        LinkedHashMap<String, BankBalanceItem> byKey = new LinkedHashMap<>();
        if (items != null) {
            for (BankBalanceItem it : items) {
                if (it == null || it.getName() == null) continue;
                String trimmed = it.getName().trim();
                if (trimmed.isEmpty()) continue;
                if (trimmed.length() > MAX_NAME_LENGTH) trimmed = trimmed.substring(0, MAX_NAME_LENGTH);
                // Currency is used as given, so rows that differ only by currency case, or by a
                // null currency, stay separate.
                String key = trimmed + "|" + it.getCurrency();
                if (!byKey.containsKey(key)) {
                    byKey.put(key, new BankBalanceItem(
                            trimmed,
                            it.getInitialBalance() != null ? it.getInitialBalance() : BigDecimal.ZERO,
                            it.getCurrency()));
                }
                // Checked after each insertion, so the loop ends as soon as 30 distinct keys
                // exist.
                if (byKey.size() >= MAX_ITEMS) break;
            }
        }
        repository.deleteByCompanyId(companyId);
        // 새 행을 넣기 전에 삭제를 DB에 반영한다.
        repository.flush();
        List<CompanyBank> banks = new ArrayList<>();
        int i = 0;
        for (BankBalanceItem it : byKey.values()) {
            banks.add(CompanyBank.of(companyId, it.getName(), i++, it.getInitialBalance(), it.getCurrency()));
        }
        repository.saveAll(banks);
        // The returned list matches the saved rows in sort order; the controller rebuilds current
        // balances from it.
        return new ArrayList<>(byKey.values());
    }

    /** 공란 제거, 50자 제한, 순서 유지 + 중복 제거, 최대 30개로 정규화 */
    private List<String> normalize(List<String> names) {
        // Null or empty input yields an empty list, so replaceBanks then clears all of the
        // company's rows.
        if (names == null || names.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (String name : names) {
            if (name == null) continue;
            String trimmed = name.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.length() > MAX_NAME_LENGTH) {
                trimmed = trimmed.substring(0, MAX_NAME_LENGTH);
            }
            seen.add(trimmed);
            if (seen.size() >= MAX_ITEMS) {
                break;
            }
        }
        return new ArrayList<>(seen);
    }
}
