/*
 * REST endpoints for reading and changing a company's edit-lock settings. Each handler takes the
 * company and user ids from the authenticated principal, never from the request body. The two PUT
 * handlers run the admin check first, then delegate to EditLockService. Each handler returns the
 * resulting status DTO with 200.
 */
package dalmelia.cexport.api.editlock;

import dalmelia.cexport.api.editlock.dto.request.EditLockSectionsRequest;
import dalmelia.cexport.api.editlock.dto.request.EditPasswordChangeRequest;
import dalmelia.cexport.api.editlock.dto.response.EditLockStatusDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.EnumSet;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 수정·삭제 비밀번호(EditLock) REST API.
 *
 * <p>상태 조회는 로그인 사용자 모두 가능하고,
 * 비밀번호 설정·메뉴 변경은 관리자 전용이다.</p>
 */
@Tag(name = "수정 비밀번호", description = "메뉴별로 켠 곳의 수정·삭제에 매번 묻는 사업자 공용 비밀번호")
@RestController
@RequestMapping("/api/v1/edit-lock")
@RequiredArgsConstructor
public class EditLockController {

    /**
     * Holds all settings logic and failure counting; the controller itself keeps no state.
     */
    private final EditLockService editLockService;

    // ── 상태 조회 (모든 로그인 사용자) ───────────────────────────────────────────

    @Operation(summary = "수정 비밀번호 설정 상태", description = "켠 메뉴와 비밀번호를 정했는지. 직원 화면도 쓴다.")
    @GetMapping
    public ResponseEntity<EditLockStatusDto> getStatus(
            @AuthenticationPrincipal UserPrincipal principal) {
        // The company id comes from the principal, so a caller can only read its own company's
        // status.
        return ResponseEntity.ok(editLockService.getStatus(principal.getCompanyId()));
    }

    // ── 관리자 설정 변경 ─────────────────────────────────────────────────────────

    @Operation(summary = "수정 비밀번호 설정·변경 (관리자)",
            description = "관리자 본인 로그인 비밀번호로 확인")
    @PutMapping("/password")
    public ResponseEntity<EditLockStatusDto> changePassword(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody EditPasswordChangeRequest request) {
        // The admin check comes before the service call, so a non-admin gets FORBIDDEN without the
        // login password ever being checked or counted as a failure.
        requireAdmin(principal);
        return ResponseEntity.ok(editLockService.changePassword(
                principal.getCompanyId(), principal.getUserId(),
                request.getLoginPassword(), request.getNewPassword()));
    }

    /**
     * Unlike the password endpoint, this one is confirmed with the current edit password, which
     * the service checks and counts against its own lockout.
     */
    @Operation(summary = "수정 비밀번호 메뉴 켜기·끄기 (관리자)",
            description = "지금 수정 비밀번호로 확인")
    @PutMapping("/sections")
    public ResponseEntity<EditLockStatusDto> changeSections(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody EditLockSectionsRequest request) {
        requireAdmin(principal);
        // Starts from an empty EnumSet, so an empty list in the request turns every section off.
        java.util.EnumSet<EditSection> sections = java.util.EnumSet.noneOf(EditSection.class);
        // Null entries are dropped and duplicates collapse in the set, so [A, null, A] becomes
        // {A}.
        request.getSections().stream().filter(s -> s != null).forEach(sections::add);
        return ResponseEntity.ok(editLockService.changeSections(
                principal.getCompanyId(), principal.getUserId(),
                sections, request.getEditPassword()));
    }

    /**
     * Throws FORBIDDEN with a fixed message; any principal whose isAdmin is false is rejected.
     */
    private static void requireAdmin(UserPrincipal principal) {
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 바꿀 수 있습니다.");
        }
    }
}
