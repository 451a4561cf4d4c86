package dalmelia.cexport.domain.company;

/**
 * 회사 유형 enum
 */
public enum CompanyType {
    /**
     * Persisted by name in a 20-character column, so renaming breaks stored rows.
     */
    EXPORTER,  // 수출자
    AGENCY     // 대행업체
}
