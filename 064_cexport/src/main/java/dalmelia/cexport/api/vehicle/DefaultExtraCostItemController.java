/*
 * Serves a company's default extra cost item names over REST: GET returns the stored list and PUT
 * replaces it wholesale. Both endpoints take the company id only from the authenticated principal,
 * never from the request, and wrap the service's returned list in DefaultExtraCostItemsResponse.
 * PUT is also annotated with EditGuard for the SETTINGS section and must pass an admin check
 * before the service runs.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.request.DefaultExtraCostItemsRequest;
import dalmelia.cexport.api.vehicle.dto.response.DefaultExtraCostItemsResponse;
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

@Tag(name = "기본 부가비용 항목", description = "회사 단위 기본 부가비용 항목 관리")
@RestController
@RequestMapping("/api/v1/default-extra-cost-items")
@RequiredArgsConstructor
public class DefaultExtraCostItemController {

    /**
     * Holds the company-scoped read and replace logic, including input cleanup; this controller
     * only routes requests and checks permissions.
     */
    private final DefaultExtraCostItemService defaultExtraCostItemService;

    @Operation(summary = "기본 부가비용 항목 조회", description = "인증된 사용자의 회사에 등록된 기본 부가비용 항목 목록을 반환한다. 차량 폼 prefill에 활용.")
    @GetMapping
    public ResponseEntity<DefaultExtraCostItemsResponse> getItems(
            @AuthenticationPrincipal UserPrincipal principal) {
        // The company comes from the principal, so a caller can only read the items of the company
        // they are signed in to.
        return ResponseEntity.ok(DefaultExtraCostItemsResponse.of(
                defaultExtraCostItemService.getItems(principal.getCompanyId())));
    }

    @Operation(summary = "기본 부가비용 항목 전체 교체 (관리자 전용)", description = "배열 순서대로 저장하며 기존 항목을 모두 교체한다. 관리자만 접근 가능.")
    @PutMapping
    @EditGuard(EditSection.SETTINGS)
    public ResponseEntity<DefaultExtraCostItemsResponse> replaceItems(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody DefaultExtraCostItemsRequest request) {
        // The admin check runs before replaceItems, so a non-admin request throws before any
        // existing rows are deleted.
        requireAdmin(principal);
        // The response is built from the cleaned list the service returns, so the client sees
        // trimmed, de-duplicated and capped names rather than its raw input.
        return ResponseEntity.ok(DefaultExtraCostItemsResponse.of(
                defaultExtraCostItemService.replaceItems(principal.getCompanyId(), request.getItems())));
    }

    private void requireAdmin(UserPrincipal principal) {
        // Rejects non-admins with a FORBIDDEN business error carrying a fixed message.
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
