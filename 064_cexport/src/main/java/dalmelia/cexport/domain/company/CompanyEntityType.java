package dalmelia.cexport.domain.company;

import java.util.Set;

/**
 * 사업자 유형 — 법인 vs 개인.
 */
public enum CompanyEntityType {
    SOLE,    // 개인
    CORP;    // 법인

    /**
     * 사업자등록번호 10자리 중 4~5번째 자리(인덱스 3~4) 구조 코드가
     * 81·82·84~88 이면 법인, 그 외는 개인으로 판별한다.
     */
    private static final Set<String> CORP_CODES =
            Set.of("81", "82", "84", "85", "86", "87", "88");

    /** 사업자번호로부터 유형 자동 추정. 10자리 숫자가 아니면 null(추정 안 함). */
    public static CompanyEntityType fromBusinessNo(String businessNo) {
        if (businessNo == null) return null;
        String digits = businessNo.replaceAll("[^0-9]", "");
        if (digits.length() != 10) return null;
        // Non-digits are stripped first, so hyphens and spaces are accepted. Example: "1238145678"
        // gives code "81", so CORP.
        String code = digits.substring(3, 5);
        return CORP_CODES.contains(code) ? CORP : SOLE;
    }
}
