/*
 * Exposes company-scoped notice endpoints, taking the company and user ids from the authenticated
 * principal rather than from the request. Reads are open to any principal, while create, update
 * and delete first pass requireAdmin and only then reach NoticeService. Responses are 200 for
 * reads and update, 201 for create and 204 for delete.
 */
package dalmelia.cexport.api.notice;

import dalmelia.cexport.api.notice.dto.request.NoticeSaveRequest;
import dalmelia.cexport.api.notice.dto.response.NoticeDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "공지사항", description = "회사 단위 공지사항 (조회는 전체, 작성·수정·삭제는 관리자 전용)")
@RestController
@RequestMapping("/api/v1/notices")
@RequiredArgsConstructor
public class NoticeController {

    private final NoticeService noticeService;

    @Operation(summary = "공지 목록 조회",
               description = "상단고정(pinned) 먼저, 그 다음 최신순. GNB 드롭다운은 첫 페이지만 받아 간다.")
    @GetMapping
    public ResponseEntity<Page<NoticeDto>> list(@AuthenticationPrincipal UserPrincipal principal,
                                                @RequestParam(defaultValue = "0") int page,
                                                @RequestParam(defaultValue = "15") int size) {
        // PageRequest.of rejects a negative page or a size below 1 with IllegalArgumentException;
        // the defaults return the first 15 notices, and page=2&size=15 returns items 31 to 45 in
        // the service's order.
        return ResponseEntity.ok(noticeService.list(principal.getCompanyId(), PageRequest.of(page, size)));
    }

    @Operation(summary = "공지 단건 조회")
    @GetMapping("/{id}")
    public ResponseEntity<NoticeDto> get(@AuthenticationPrincipal UserPrincipal principal,
                                         @PathVariable Long id) {
        // An id that belongs to another company comes back from the service as not found, not as
        // forbidden.
        return ResponseEntity.ok(noticeService.get(principal.getCompanyId(), id));
    }

    @Operation(summary = "공지 등록 (관리자 전용)")
    @PostMapping
    public ResponseEntity<NoticeDto> create(@AuthenticationPrincipal UserPrincipal principal,
                                            @Valid @RequestBody NoticeSaveRequest request) {
        // @Valid has already checked the body before this line runs, so a non-admin who sends an
        // invalid body gets a validation error rather than FORBIDDEN.
        requireAdmin(principal);
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(noticeService.create(principal.getCompanyId(), principal.getUserId(), request));
    }

    @Operation(summary = "공지 수정 (관리자 전용)")
    @EditGuard(EditSection.SETTINGS)
    @PutMapping("/{id}")
    public ResponseEntity<NoticeDto> update(@AuthenticationPrincipal UserPrincipal principal,
                                            @PathVariable Long id,
                                            @Valid @RequestBody NoticeSaveRequest request) {
        requireAdmin(principal);
        // Because the company id comes from the principal, an admin can only change their own
        // company's notice; pinned is overwritten with the value in the request.
        return ResponseEntity.ok(noticeService.update(principal.getCompanyId(), id, request));
    }

    @Operation(summary = "공지 삭제 (관리자 전용)")
    @EditGuard(EditSection.SETTINGS)
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@AuthenticationPrincipal UserPrincipal principal,
                                       @PathVariable Long id) {
        requireAdmin(principal);
        noticeService.delete(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    /** 작성·수정·삭제는 관리자만 — 멤버는 조회만. */
    private void requireAdmin(UserPrincipal principal) {
        // Throws instead of returning a flag, so every caller stops here when the principal is not
        // an admin.
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
