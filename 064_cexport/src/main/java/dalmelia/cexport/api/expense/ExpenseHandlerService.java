package dalmelia.cexport.api.expense;

import dalmelia.cexport.domain.expense.ExpenseHandler;
import dalmelia.cexport.repository.ExpenseHandlerRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 경비 담당자 목록 서비스 — 회사 단위 목록 조회 / 전체 교체.
 */
@Service
@RequiredArgsConstructor
public class ExpenseHandlerService {

    // 목록 항목 수와 이름 길이 상한
    private static final int MAX_ITEMS = 50;
    /**
     * Names longer than this are cut to the first 50 chars. The list stops at 50 distinct names.
     */
    private static final int MAX_NAME_LENGTH = 50;

    private final ExpenseHandlerRepository repository;

    @Transactional(readOnly = true)
    public List<String> getHandlers(Long companyId) {
        return repository.findByCompanyIdOrderBySortOrderAsc(companyId).stream()
                .map(ExpenseHandler::getName)
                .toList();
    }

    /**
     * 목록을 요청 순서대로 통째로 교체한다. null/공백 제거, 길이 초과는 앞부분만 사용,
     * 중복은 첫 등장만 남기며, 전부 유효하지 않으면 빈 목록(삭제 전용)으로 취급한다.
     */
    @Transactional
    public List<String> replaceHandlers(Long companyId, List<String> names) {
        List<String> cleaned = normalize(names);
        // This runs even when cleaned is empty, so an all-invalid or empty request clears the
        // list.
        repository.deleteByCompanyId(companyId);
        // Hibernate's flush issues inserts before deletes. Flushing here puts the old rows' DELETE
        // first, so re-added names cannot meet the old rows.
        repository.flush(); // 삭제를 먼저 DB에 반영한 뒤 재삽입

        List<ExpenseHandler> handlers = new ArrayList<>();
        for (int i = 0; i < cleaned.size(); i++) {
            // sortOrder is the position in the cleaned list, from 0 to n−1.
            handlers.add(ExpenseHandler.of(companyId, cleaned.get(i), i));
        }
        repository.saveAll(handlers);
        return cleaned;
    }

    private List<String> normalize(List<String> names) {
        if (names == null || names.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (String name : names) {
            if (name == null) {
                continue;
            }
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.length() > MAX_NAME_LENGTH) {
                trimmed = trimmed.substring(0, MAX_NAME_LENGTH);
            }
            // Matching is exact and case-sensitive after trim and cut, so names that differ only
            // past 50 chars collapse into one.
            seen.add(trimmed);
            // The cap counts distinct names, so duplicates do not use up slots.
            if (seen.size() >= MAX_ITEMS) {
                break;
            }
        }
        return new ArrayList<>(seen);
    }
}
