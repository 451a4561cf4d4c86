package dalmelia.cexport.repository;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * null-safe shipperId(단일) + shipperIds(다중) → List&lt;Long&gt; 공통 유틸.
 *
 * <ul>
 *   <li>{@link #merge} — LinkedHashSet 로 null 제거 + 중복 제거, 입력 순서 유지</li>
 *   <li>{@link #orDummy} — 빈 리스트면 없는 id(-1) 치환 → Repository {@code IN :shipperIds} 빈 리스트 우회</li>
 * </ul>
 */
public final class ShipperIds {

    private ShipperIds() {}

    /** shipperId(nullable) + shipperIds(nullable) → null 제거·중복 제거한 불변 리스트. */
    public static List<Long> merge(Long shipperId, Collection<Long> shipperIds) {
        // LinkedHashSet keeps first-seen order, with the single shipperId placed first.
        Set<Long> out = new LinkedHashSet<>();
        if (shipperId != null) out.add(shipperId);
        if (shipperIds != null) for (Long id : shipperIds) if (id != null) out.add(id);
        // List.copyOf rejects null elements, which is why nulls are dropped above. The result is
        // immutable.
        return List.copyOf(out);
    }

    /** 빈 리스트면 없는 id(-1) 1개 → Repository {@code IN :shipperIds} 빈 리스트 우회. */
    public static List<Long> orDummy(List<Long> ids) {
        return ids.isEmpty() ? List.of(-1L) : ids;
    }
}
