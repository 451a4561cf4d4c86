package dalmelia.cexport.api.dashboard;

import dalmelia.cexport.api.dashboard.dto.response.DashboardSummaryDto;
import dalmelia.cexport.api.dashboard.dto.response.ExpiringDocDto;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 대시보드 컨트롤러.
 *
 * 역할:
 * - 대시보드 통계 요약과 만료 서류 알림을 조회
 * - 로그인한 사용자의 회사 기준으로 조회
 */
@Tag(name = "대시보드", description = "통계 요약 및 최근 현황")
@RestController
@RequestMapping("/api/v1/dashboard")
@RequiredArgsConstructor
public class DashboardController {

    /** 대시보드 통계 서비스 */
    private final DashboardService dashboardService;

    /**
     * 대시보드 요약 정보 조회.
     * 로그인한 사용자의 회사 기준으로 통계를 계산해서 반환.
     * 권한이 없으면 매입/매출 요약과 부가세 환급 예상액은 비워서 반환.
     *
     * @param principal 로그인한 사용자 정보 (회사 정보 포함)
     * @return 대시보드 요약 정보
     */
    @Operation(summary = "대시보드 요약 조회",
            description = "매입/매출 권한(관리자 또는 canViewLedger)이 없으면 '매입/매출 요약'(finance)을 비워 보낸다(moneyVisible=false). " +
                    "세금환급 권한(관리자 또는 canViewTaxRefund)이 없으면 '부가세 환급 예상액'(taxRefund)을 비워 보낸다(taxRefundVisible=false).")
    @GetMapping
    public ResponseEntity<DashboardSummaryDto> getDashboard(
            @AuthenticationPrincipal UserPrincipal principal) {
        // Admin implies both views; otherwise each flag alone decides whether finance or taxRefund
        // is sent empty.
        boolean canViewMoney = principal.isAdmin() || principal.isCanViewLedger();
        boolean canViewTaxRefund = principal.isAdmin() || principal.isCanViewTaxRefund();
        // The company comes from the login, never from a request parameter, so results stay within
        // the user's own company.
        return ResponseEntity.ok(
                dashboardService.getDashboard(principal.getCompanyId(), canViewMoney, canViewTaxRefund));
    }

    /**
     * Unlike the summary, no ledger or tax-refund flag is checked here; any logged-in user of the
     * company gets the full list.
     */
    @Operation(summary = "발급일 만료 임박/만료 서류 알림")
    @GetMapping("/expiring-docs")
    public ResponseEntity<List<ExpiringDocDto>> getExpiringDocs(
            @AuthenticationPrincipal UserPrincipal principal) {
        return ResponseEntity.ok(dashboardService.getExpiringDocs(principal.getCompanyId()));
    }
}
