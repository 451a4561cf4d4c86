/*
 * Exposes the company's vehicle document item types over REST, and hands every rule (the item
 * limit, duplicate names and ordering) to VehicleDocTypeService. Each endpoint takes the company
 * id from the authenticated principal and never from the request, so a caller can only reach its
 * own company's items. Listing is open to any principal, while create, reorder, update and delete
 * first pass requireAdmin. Reorder, update and delete also carry @EditGuard(EditSection.SETTINGS).
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.request.VehicleDocTypeOrderRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleDocTypeRequest;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDocTypeResponse;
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

@Tag(name = "서류 항목", description = "업체가 직접 만드는 차량 서류 칸 (설정 > 서류 항목)")
@RestController
@RequestMapping("/api/v1/vehicle-doc-types")
@RequiredArgsConstructor
public class VehicleDocTypeController {

    /**
     * The only collaborator; the controller adds nothing beyond the role check and the company
     * scoping.
     */
    private final VehicleDocTypeService vehicleDocTypeService;

    @Operation(summary = "서류 항목 목록", description = "삭제하지 않은 항목을 화면 순서대로 반환한다. "
        + "차량 상세·출력 화면에서 쓰므로 직원도 조회할 수 있다.")
    @GetMapping
    public ResponseEntity<List<VehicleDocTypeResponse>> list(
        @AuthenticationPrincipal UserPrincipal principal) {
        // No admin check here, because the list is also needed by non-admin staff on vehicle
        // screens; it holds only items not marked deleted.
        return ResponseEntity.ok(vehicleDocTypeService.list(principal.getCompanyId()));
    }

    @Operation(summary = "서류 항목 추가 (관리자 전용)", description = "회사당 30개까지, 이름은 회사 안에서 겹치면 안 된다. 목록 맨 뒤에 붙는다.")
    @PostMapping
    public ResponseEntity<VehicleDocTypeResponse> create(
        @AuthenticationPrincipal UserPrincipal principal,
        @Valid @RequestBody VehicleDocTypeRequest request) {
        // The role check runs before the service, so a non-admin caller never reaches the limit or
        // duplicate-name checks and gets FORBIDDEN instead.
        requireAdmin(principal);
        return ResponseEntity.status(HttpStatus.CREATED).body(
            vehicleDocTypeService.create(principal.getCompanyId(), request));
    }

    @Operation(summary = "서류 항목 순서 바꾸기 (관리자 전용)", description = "보낸 ID 순서대로 정렬한다.")
    @PutMapping("/order")
    @EditGuard(EditSection.SETTINGS)
    public ResponseEntity<List<VehicleDocTypeResponse>> reorder(
        @AuthenticationPrincipal UserPrincipal principal,
        @Valid @RequestBody VehicleDocTypeOrderRequest request) {
        // Responds with the company's whole active list in its new order, not just the ids that
        // were sent.
        requireAdmin(principal);
        return ResponseEntity.ok(
            vehicleDocTypeService.reorder(principal.getCompanyId(), request.getIds()));
    }

    @Operation(summary = "서류 항목 수정 (관리자 전용)", description = "이름·대상 차주 유형·출력 용도를 바꾼다.")
    @PutMapping("/{id}")
    @EditGuard(EditSection.SETTINGS)
    public ResponseEntity<VehicleDocTypeResponse> update(
        @AuthenticationPrincipal UserPrincipal principal,
        @PathVariable Long id,
        @Valid @RequestBody VehicleDocTypeRequest request) {
        // The path id is resolved only within the principal's company, so an id that belongs to
        // another company fails as not found.
        requireAdmin(principal);
        return ResponseEntity.ok(
            vehicleDocTypeService.update(principal.getCompanyId(), id, request));
    }

    @Operation(summary = "서류 항목 삭제 (관리자 전용)", description = "삭제 표시만 한다. 이미 올린 파일은 지워지지 않고 기타서류로 남는다.")
    @DeleteMapping("/{id}")
    @EditGuard(EditSection.SETTINGS)
    public ResponseEntity<Void> delete(
        @AuthenticationPrincipal UserPrincipal principal,
        @PathVariable Long id) {
        requireAdmin(principal);
        // Responds 204 with no body; the item is only marked deleted, not removed.
        vehicleDocTypeService.delete(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Throws BusinessException with FORBIDDEN, which aborts the request before any service call;
     * it is the only authorization check in this controller.
     */
    private void requireAdmin(UserPrincipal principal) {
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
