/*
 * Reads and replaces a company's default extra cost item names. Reads return names ordered by
 * sortOrder. A replace first normalizes the input, then deletes every row of the company, flushes,
 * and inserts one row per cleaned name, with the list index as its sort order, all inside one
 * transaction. The cleaned list is returned so callers report exactly what was stored.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.domain.vehicle.DefaultExtraCostItem;
import dalmelia.cexport.repository.DefaultExtraCostItemRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class DefaultExtraCostItemService {

    /**
     * Applied after de-duplication: only the first 20 distinct names survive.
     */
    private static final int MAX_ITEMS = 20;
    /**
     * Longer names are cut to this length, not rejected.
     */
    private static final int MAX_NAME_LENGTH = 100;

    private final DefaultExtraCostItemRepository repository;

    /** 회사의 기본 부가비용 항목 목록을 정렬된 순서대로 반환 */
    @Transactional(readOnly = true)
    public List<String> getItems(Long companyId) {
        return repository.findByCompanyIdOrderBySortOrderAsc(companyId).stream()
                .map(DefaultExtraCostItem::getName)
                .toList();
    }

    /**
     * 회사의 기본 부가비용 항목을 전체 교체한다 (PUT 시맨틱 — 배열 순서대로 sort_order 부여).
     * 빈 문자열/공백은 제거하며 중복은 1개로 합친다. 이름은 최대 100자, 항목은 최대 20개.
     */
    @Transactional
    public List<String> replaceItems(Long companyId, List<String> names) {
        // Normalizing first means null or empty input yields an empty list, and the call then just
        // deletes every item of the company.
        List<String> cleaned = normalize(names);

        repository.deleteByCompanyId(companyId);
        // 삭제를 saveAll 이전에 DB에 반영하도록 명시적으로 플러시.
        repository.flush();

        // Sort order is the zero-based position in the cleaned list, so ["A","B"] is stored with
        // orders 0 and 1 and read back in that order.
        List<DefaultExtraCostItem> entities = new ArrayList<>();
        for (int i = 0; i < cleaned.size(); i++) {
            entities.add(DefaultExtraCostItem.of(companyId, cleaned.get(i), i));
        }
        repository.saveAll(entities);

        return cleaned;
    }

    /**
     * Example: [" 탁송비 ", "탁송비", "", null, "보험"] becomes ["탁송비", "보험"]. Truncation happens before
     * the duplicate check, so two names that differ only after character 100 merge into one.
     */
    private List<String> normalize(List<String> names) {
        if (names == null || names.isEmpty()) {
            return List.of();
        }
        // LinkedHashSet drops later duplicates but keeps first-occurrence order, which becomes the
        // stored sort order.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (String name : names) {
            if (name == null) continue;
            String trimmed = name.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.length() > MAX_NAME_LENGTH) {
                trimmed = trimmed.substring(0, MAX_NAME_LENGTH);
            }
            seen.add(trimmed);
        }
        List<String> result = new ArrayList<>(seen);
        if (result.size() > MAX_ITEMS) {
            result = result.subList(0, MAX_ITEMS);
        }
        return result;
    }
}
