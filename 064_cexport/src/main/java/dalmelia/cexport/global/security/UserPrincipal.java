package dalmelia.cexport.global.security;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UserPrincipal {
    private final Long userId;
    private final Long companyId;
    private final String email;
    private final String role;

    /** 원장 열람 권한 */
    private final boolean canViewLedger;

    /** 환급 정보 조회 권한 */
    private final boolean canViewTaxRefund;

    /** 지출 항목 조회 권한 */
    private final boolean canViewExpense;

    /** role 이 ADMIN 인지 여부 (대소문자 무시) */
    public boolean isAdmin() {
        // Putting the constant first makes a null role return false instead of throwing.
        return "ADMIN".equalsIgnoreCase(role);
    }
}
