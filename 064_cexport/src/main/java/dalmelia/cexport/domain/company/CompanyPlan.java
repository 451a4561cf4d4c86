package dalmelia.cexport.domain.company;

/**
 * 회사 구독 플랜
 */
public enum CompanyPlan {
    /**
     * Persisted by name. The builder picks FREE when no plan is given.
     */
    FREE,    // 기본
    BASIC,
    PRO
}
