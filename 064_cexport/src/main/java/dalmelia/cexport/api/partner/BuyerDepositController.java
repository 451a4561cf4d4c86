/*
 * Maps the buyer deposit endpoints, plus one vehicle endpoint and one company-wide ledger
 * endpoint, onto BuyerDepositService, and passes the principal's company id so every service call
 * is company-scoped. Each handler runs requireMoneyAccess first, so a caller without the right
 * gets FORBIDDEN before the service is reached. Deposit and refund return 201, updates and reads
 * 200, and delete 204. The update, delete and usage handlers also carry EditGuard annotations
 * naming the sections they touch.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.request.BuyerDepositRequest;
import dalmelia.cexport.api.partner.dto.request.DepositUsageRequest;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositBalanceDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositsDto;
import dalmelia.cexport.api.partner.dto.response.DepositUsageDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 바이어 디파짓 (통화별 선수금) — 입금·환불·차량 매출에 사용 + 잔액 조회.
 * 매입/매출 관리 권한 필요.
 * 컨트롤러에서 권한 체크 및 흐름 조율, 비즈니스 로직은 {@link BuyerDepositService} 에 위임.
 */
@Tag(name = "바이어 디파짓", description = "바이어별·통화별 선수금 — 입금·환불(바이어 상세), 차량 매출에 사용(매입/매출)")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1")
public class BuyerDepositController {

    /**
     * Holds all deposit logic; this class adds only the permission check and the choice of HTTP
     * status.
     */
    private final BuyerDepositService depositService;

    /** 매입/매출 권한 검증 (관리자 또는 매입/매출 조회 권한, 없으면 FORBIDDEN). */
    private static void requireMoneyAccess(UserPrincipal p) {
        // Either the admin flag or the ledger-view flag is enough, and the request is refused only
        // when both are false; for example, a non-admin with canViewLedger passes.
        if (!p.isAdmin() && !p.isCanViewLedger()) {
            throw new BusinessException(ErrorCode.FORBIDDEN,
                    "바이어 디파짓은 매입/매출 권한이 있어야 볼 수 있습니다. 관리자에게 문의해주세요.");
        }
    }

    @Operation(
            summary     = "바이어 디파짓 (통화별 잔액·내역)",
            description = "잔액 = 입금 − 사용 − 환불(원통화). 내역은 날짜·id 최신순. 매입/매출 권한 필요."
    )
    @GetMapping("/buyers/{id}/deposits")
    public ResponseEntity<BuyerDepositsDto> getDeposits(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Runs before the service call, so an unauthorized caller triggers no query.
        requireMoneyAccess(principal);
        // The path id is a buyer id, and the response carries per-currency balances and the entry
        // history.
        return ResponseEntity.ok(depositService.getDeposits(principal.getCompanyId(), id));
    }

    @Operation(
            summary     = "디파짓 입금",
            description = "통장을 고르면 지출관리 통장 잔액에 입금(+)으로 들어간다. 응답은 입금 뒤 잔액·내역."
    )
    @PostMapping("/buyers/{id}/deposits")
    public ResponseEntity<BuyerDepositsDto> deposit(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody BuyerDepositRequest request) {
        requireMoneyAccess(principal);
        // Returns the whole refreshed deposit view of that buyer, not only the new entry.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(depositService.deposit(principal.getCompanyId(), id, request));
    }

    @Operation(
            summary     = "디파짓 환불",
            description = "남은 잔액 이하만(넘으면 409). 통장을 고르면 지출관리 통장 잔액에서 출금(−)으로 빠진다."
    )
    @PostMapping("/buyers/{id}/deposits/refunds")
    public ResponseEntity<BuyerDepositsDto> refund(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody BuyerDepositRequest request) {
        requireMoneyAccess(principal);
        // Takes the same request body as a deposit; only the route decides that the amount is
        // refunded rather than added.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(depositService.refund(principal.getCompanyId(), id, request));
    }

    @Operation(
            summary     = "디파짓 입금·환불 기록 수정",
            description = "본문은 입금·환불과 같다(통화·금액·날짜·환율·은행·메모). 사용 기록은 여기서 못 고친다"
                    + "(매입/매출에서 사용 금액을). 고쳐서 어느 통화 잔액이 음수가 되면 409."
                    + " 통장 잔액도 고친 값으로 바뀐다(은행을 바꾸면 옛 통장에서 빠진다)."
    )
    @EditGuard({EditSection.PARTNERS, EditSection.LEDGER})
    @PutMapping("/buyers/{id}/deposits/{entryId}")
    public ResponseEntity<BuyerDepositsDto> updateEntry(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long entryId,
            @Valid @RequestBody BuyerDepositRequest request) {
        // The guard names both the PARTNERS and LEDGER sections, matching that an edit reaches
        // both the buyer's deposit history and the bank account balance.
        requireMoneyAccess(principal);
        return ResponseEntity.ok(depositService.updateEntry(principal.getCompanyId(), id, entryId, request));
    }

    @Operation(
            summary     = "디파짓 입금·환불 기록 삭제",
            description = "사용 기록은 여기서 못 지운다(매입/매출에서 사용 금액을 0 으로). 입금을 지워 잔액이 음수가 되면 409."
    )
    @EditGuard({EditSection.PARTNERS, EditSection.LEDGER})
    @DeleteMapping("/buyers/{id}/deposits/{entryId}")
    public ResponseEntity<Void> deleteEntry(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long entryId) {
        requireMoneyAccess(principal);
        // Returns 204 with no body, so new balances must be fetched again through getDeposits.
        depositService.deleteEntry(principal.getCompanyId(), id, entryId);
        return ResponseEntity.noContent().build();
    }

    @Operation(
            summary     = "차량 디파짓 사용액 설정",
            description = "그 차 바이어의 같은 통화(차 매출 통화) 디파짓에서 이 금액만큼 쓴다(0 이면 취소). "
                    + "직접 넣은 총매출은 바꾸지 않고, 비어 있으면 받은 돈으로 채운다. 잔액·미수금을 넘으면 409."
    )
    @EditGuard(EditSection.LEDGER)
    @PutMapping("/vehicles/{id}/deposit-usage")
    public ResponseEntity<DepositUsageDto> setUsage(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody DepositUsageRequest request) {
        requireMoneyAccess(principal);
        // Here the path id is a vehicle id, not a buyer id. Only the amount is forwarded, so the
        // buyer and the currency are resolved from the vehicle inside the service.
        return ResponseEntity.ok(depositService.setUsage(principal.getCompanyId(), id, request.getAmount()));
    }

    @Operation(
            summary     = "바이어별 디파짓 잔액 (매입/매출 화면용)",
            description = "잔액이 0 이 아닌 (바이어, 통화)만."
    )
    @GetMapping("/ledger/buyer-deposit-balances")
    public ResponseEntity<List<BuyerDepositBalanceDto>> companyBalances(
            @AuthenticationPrincipal UserPrincipal principal) {
        requireMoneyAccess(principal);
        // Scoped only by the principal's company; the request supplies no buyer or currency
        // filter.
        return ResponseEntity.ok(depositService.companyBalances(principal.getCompanyId()));
    }
}
