package dalmelia.cexport.repository;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.JpaSort;

/**
 * 날짜 기준 리스트 정렬 키를 일관되게 만드는 헬퍼.
 *
 * 규칙:
 * - 날짜 필드(malsoDate / certDate / purchasedAt) 기준이면 그 필드를 1차 키로
 * - 그 외에는 createdAt 을 1차 키로
 * - 항상 createdAt + id 를 tie-breaker 로 붙인다
 *
 * 이 헬퍼를 쓰면 같은 날짜 여러 행이 매번 같은 순서로 출력됨.
 */
public final class ItemDateSort {
    private ItemDateSort() {}

    /** malsoDate 기준 정렬. */
    public static Sort ofMalso(boolean asc) {
        Sort.Direction dir = asc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // createdAt can tie, so id last makes the order total and stable across pages.
        return Sort.by(dir, "malsoDate")
                .and(Sort.by(dir, "createdAt"))
                .and(Sort.by(dir, "id"));
    }

    /** certDate 기준 정렬. */
    public static Sort ofCert(boolean asc) {
        Sort.Direction dir = asc ? Sort.Direction.ASC : Sort.Direction.DESC;
        return Sort.by(dir, "certDate")
                .and(Sort.by(dir, "createdAt"))
                .and(Sort.by(dir, "id"));
    }

    /**
     * 조건부 날짜 정렬, 내림차순 (1차 키: 기준에 따라 다름, 2차: createdAt/id).
     * "purchasedAt" 기준일 때는 null 을 createdAt 의 date 로 대체.
     *
     * @param byPurchase true 면 COALESCE(purchasedAt, CAST(createdAt AS date)) 기준,
     *                   false 면 createdAt 기준.
     * @param alias 쿼리에서 사용할 엔티티 alias (예: "v").
     */
    public static Sort of(boolean byPurchase, String alias) {
        // Always descending.
        return of(byPurchase, alias, false);
    }

    /**
     * 방향 지정 버전. asc 면 ASC, 아니면 DESC.
     * purchasedAt 기준은 JpaSort.unsafe 로 표현식 정렬을 만든다.
     */
    public static Sort of(boolean byPurchase, String alias, boolean asc) {
        Sort.Direction dir = asc ? Sort.Direction.ASC : Sort.Direction.DESC;
        if (!byPurchase) {
            // alias is not used on this path. Only plain property names are sorted.
            return Sort.by(dir, "createdAt").and(Sort.by(dir, "id"));
        }
        // alias is pasted into the expression as is and is not checked, so it must match the
        // query's entity alias. With "v" the sort key is COALESCE(v.purchasedAt, CAST(v.createdAt
        // AS date)), so rows without purchasedAt sort by their creation day.
        return JpaSort.unsafe(dir, "COALESCE(" + alias + ".purchasedAt, CAST(" + alias + ".createdAt AS date))")
                .and(Sort.by(dir, "createdAt"))
                .and(Sort.by(dir, "id"));
    }
}
