/*
 * Lets a company read and wholly replace its list of expense handler names, always scoped to the
 * company id of the authenticated principal. Both endpoints delegate to ExpenseHandlerService and
 * wrap the resulting names in HandlersResponse. Replacement runs the admin check first, and its
 * response carries the list as the service stored it after cleanup, not the raw request items.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.HandlersRequest;
import dalmelia.cexport.api.expense.dto.response.HandlersResponse;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 경비 담당자 목록(지출 담당자 선택용) API.
 *
 * <p>요청한 목록으로 기존 목록을 통째로 교체한다.
 */
@Tag(name = "경비 담당자 목록", description = "회사 단위 경비 담당자 목록 관리 (지출관리 경비 담당 선택용)")
@RestController
@RequestMapping("/api/v1/expense-handlers")
@RequiredArgsConstructor
public class ExpenseHandlerController {

    private final ExpenseHandlerService expenseHandlerService;

    @Operation(summary = "담당자 목록 조회", description = "인증된 사용자의 회사에 등록된 경비 담당자 목록을 반환한다.")
    @GetMapping
    public ResponseEntity<HandlersResponse> getHandlers(@AuthenticationPrincipal UserPrincipal principal) {
        // No company parameter is accepted; the company always comes from the principal.
        return ResponseEntity.ok(HandlersResponse.of(
                expenseHandlerService.getHandlers(principal.getCompanyId())));
    }

    @Operation(summary = "담당자 목록 전체 교체 (관리자 전용)", description = "배열 순서대로 저장하며 기존 목록을 모두 교체한다.")
    @EditGuard({EditSection.SETTINGS, EditSection.EXPENSE})
    @PutMapping
    public ResponseEntity<HandlersResponse> replaceHandlers(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody HandlersRequest request) {
        // The check precedes the service call, so a non-admin request never reaches the
        // delete-and-reinsert in the service.
        requireAdmin(principal);
        return ResponseEntity.ok(HandlersResponse.of(
                expenseHandlerService.replaceHandlers(principal.getCompanyId(), request.getItems())));
    }

    private void requireAdmin(UserPrincipal principal) {
        if (!principal.isAdmin()) {
            // Non-admins get a BusinessException with ErrorCode.FORBIDDEN and a fixed message.
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
