/*
 * Static helpers that decide expense-menu access from a UserPrincipal: has returns true for admins
 * or holders of the expense-view flag, and require turns false into a FORBIDDEN BusinessException.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

/**
 * 지출관리 메뉴 접근 권한 판정. 어드민 또는 canViewExpense 권한 보유 시 true.
 */
public final class ExpenseAccess {

    private ExpenseAccess() {}

    public static boolean has(UserPrincipal principal) {
        return principal.isAdmin() || principal.isCanViewExpense();
    }

    public static void require(UserPrincipal principal) {
        if (!has(principal)) {
            throw new BusinessException(ErrorCode.FORBIDDEN,
                    "지출관리 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }
}
