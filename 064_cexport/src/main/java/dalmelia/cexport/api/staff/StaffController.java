/*
 * Exposes REST endpoints under /api/v1/staff for managing staff accounts in the caller's
 * workspace. The company id, user id and role all come from the authenticated principal rather
 * than from the request. Every handler except the name list first calls requireAdmin, so a
 * non-admin is rejected before StaffService is reached. Each handler passes the principal's
 * company id to the service, which scopes its lookups to that company. Handlers that change
 * settings also carry EditGuard for the SETTINGS section. Reads and the password reset answer 200
 * with a body, creation answers 201 with the new id, and the other changes answer 204.
 */
package dalmelia.cexport.api.staff;

import dalmelia.cexport.api.staff.dto.request.StaffCompanyRequest;
import dalmelia.cexport.api.staff.dto.request.StaffCreateRequest;
import dalmelia.cexport.api.staff.dto.request.StaffPermissionsRequest;
import dalmelia.cexport.api.staff.dto.response.StaffDto;
import dalmelia.cexport.api.staff.dto.response.StaffNameDto;
import dalmelia.cexport.api.staff.dto.response.TempPasswordResponse;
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
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 같은 회사에 소속된 직원(STAFF) 계정 관리
 *
 * 담당자 이름 목록을 제외한 모든 엔드포인트는 관리자(ADMIN) 만 접근을 허용한다.
 */
@Tag(name = "직원 계정", description = "동일 회사 소속 직원 계정 관리 (관리자 전용)")
@RestController
@RequestMapping("/api/v1/staff")
@RequiredArgsConstructor
public class StaffController {

    /**
     * Holds all business rules; the controller only checks the role and maps results to HTTP
     * status codes.
     */
    private final StaffService staffService;

    @Operation(summary = "직원 목록 조회")
    @GetMapping
    public ResponseEntity<List<StaffDto>> listStaff(
            @AuthenticationPrincipal UserPrincipal principal) {
        requireAdmin(principal);
        // The caller's user id goes along with the company id because StaffDto.from takes it for
        // each entry.
        return ResponseEntity.ok(
                staffService.listStaff(principal.getCompanyId(), principal.getUserId()));
    }

    /** 담당자 이름 선택용 직원 목록. 관리자 전용 X, 본인 회사 소속원 전원 조회 가능. */
    @Operation(summary = "담당자 선택용 직원 이름 목록",
            description = "같은 회사 구성원이면 누구나 조회 가능. id·이름만 내려준다(권한/이메일 미노출).")
    @GetMapping("/names")
    public ResponseEntity<List<StaffNameDto>> listStaffNames(
            @AuthenticationPrincipal UserPrincipal principal) {
        // There is no requireAdmin call, so any principal of the company reaches this, and it
        // returns StaffNameDto rather than the StaffDto used by the admin list.
        return ResponseEntity.ok(staffService.listStaffNames(principal.getCompanyId()));
    }

    @Operation(summary = "직원 계정 생성")
    @PostMapping
    public ResponseEntity<Long> createStaff(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody StaffCreateRequest request) {
        // Because of @Valid, the body is validated while the arguments are resolved, before this
        // line runs, so an invalid body from a non-admin gets a validation error rather than
        // FORBIDDEN.
        requireAdmin(principal);
        Long id = staffService.createStaff(principal.getCompanyId(), request);
        // Returns 201 with the new user id as the raw body, not wrapped in an object.
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    @Operation(summary = "직원 계정 삭제")
    @EditGuard(EditSection.SETTINGS)
    @DeleteMapping("/{staffId}")
    public ResponseEntity<Void> deleteStaff(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId) {
        requireAdmin(principal);
        // The caller's own user id is passed so the service can refuse self-deletion, and staffId
        // from the path is only looked up inside the caller's company.
        staffService.deleteStaff(principal.getCompanyId(), principal.getUserId(), staffId);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "직원 비밀번호 초기화",
            description = "STAFF 계정의 비밀번호를 임시 비번으로 초기화한다. "
                    + "관리자 계정 및 본인 불가. 응답의 tempPassword는 1회만 표시.")
    @EditGuard(EditSection.SETTINGS)
    @PostMapping("/{staffId}/reset-password")
    public ResponseEntity<TempPasswordResponse> resetPassword(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId) {
        requireAdmin(principal);
        // The plain temporary password exists only in this response body; the service stores just
        // its encoded form.
        TempPasswordResponse resp = staffService.resetStaffPassword(
                principal.getCompanyId(), principal.getUserId(), staffId);
        return ResponseEntity.ok(resp);
    }

    @Operation(summary = "직원 메뉴 권한 변경",
            description = "매입/매출(canViewLedger) · 세금환급(canViewTaxRefund) · 지출관리(canViewExpense) "
                    + "접근 권한 토글. 관리자 계정은 변경 불가.")
    @EditGuard(EditSection.SETTINGS)
    @PatchMapping("/{staffId}/permissions")
    public ResponseEntity<Void> updatePermissions(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId,
            @RequestBody StaffPermissionsRequest request) {
        requireAdmin(principal);
        // All three flags are always sent together, so each call overwrites every flag, not only
        // the one the client means to toggle.
        staffService.updateStaffPermissions(principal.getCompanyId(), principal.getUserId(), staffId,
                request.isCanViewLedger(), request.isCanViewTaxRefund(), request.isCanViewExpense());
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "직원 담당 사업자 목록",
            description = "직원이 접근 가능한 사업자(companyId) 목록. 담당 사업자 선택 UI 체크 상태용.")
    @GetMapping("/{staffId}/companies")
    public ResponseEntity<List<Long>> listStaffCompanies(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId) {
        requireAdmin(principal);
        // Returns every company the staff member is linked to, including ones outside the caller's
        // workspace, once the service has confirmed the target is STAFF in the caller's company.
        return ResponseEntity.ok(staffService.listStaffCompanies(principal.getCompanyId(), staffId));
    }

    @Operation(summary = "직원을 사업자에 배정",
            description = "대표가 직원의 접근 가능 사업자를 추가한다. 본인이 속한 사업자에만, 현재 워크스페이스 소속 직원만 가능.")
    @EditGuard(EditSection.SETTINGS)
    @PostMapping("/{staffId}/companies")
    public ResponseEntity<Void> assignStaffCompany(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId,
            @RequestBody StaffCompanyRequest request) {
        requireAdmin(principal);
        // Two company ids are involved: the principal's workspace, where the staff must belong,
        // and the body's companyId, the target the caller must also be linked to.
        staffService.assignStaffToCompany(principal.getCompanyId(), principal.getUserId(),
                staffId, request.getCompanyId());
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "직원 사업자 배정 해제",
            description = "최소 한 개 사업자는 유지된다.")
    @EditGuard(EditSection.SETTINGS)
    @DeleteMapping("/{staffId}/companies/{companyId}")
    public ResponseEntity<Void> unassignStaffCompany(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long staffId,
            @PathVariable Long companyId) {
        requireAdmin(principal);
        // The path companyId is the target to unlink, distinct from the principal's workspace id
        // passed first.
        staffService.unassignStaffFromCompany(principal.getCompanyId(), principal.getUserId(),
                staffId, companyId);
        return ResponseEntity.noContent().build();
    }

    /** role 이 ADMIN 인 경우에만 허용 */
    private void requireAdmin(UserPrincipal principal) {
        // The comparison ignores case, so a role of "admin" also passes; a null role fails because
        // equalsIgnoreCase returns false for null, and the request ends with FORBIDDEN.
        if (!"ADMIN".equalsIgnoreCase(principal.getRole())) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
