/*
 * Exposes REST endpoints for a company's customs-broker relay peers, each scoped to the company id
 * of the authenticated user. The two list endpoints pass that id to RelayPeerService and turn each
 * returned entity into a RelayPeerDto. The write endpoints first check that the user is an admin
 * and then hand the request fields to the service. Update and delete also carry an EditGuard for
 * the SETTINGS section.
 */
package dalmelia.cexport.api.relay;

import dalmelia.cexport.api.relay.dto.request.RelayPeerCreateRequest;
import dalmelia.cexport.api.relay.dto.request.RelayPeerUpdateRequest;
import dalmelia.cexport.api.relay.dto.response.RelayPeerDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.domain.relay.RelayPeer;
import dalmelia.cexport.domain.relay.RelayPeerService;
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
 * 단골 관세사 라이선스 키 매핑 관리.
 *
 * <p>조회는 모든 사용자에게 열려 있고, 등록/수정/삭제는 관리자만 할 수 있다.
 */
@Tag(name = "단골 관세사", description = "여러 관세사 라이선스 키 매핑 관리")
@RestController
@RequestMapping("/api/customs/brokers")
@RequiredArgsConstructor
public class RelayPeerController {

    /**
     * All storage and license checking happens in this service; the controller adds only the
     * company id and the admin check.
     */
    private final RelayPeerService relayPeerService;

    @Operation(summary = "활성 단골 관세사 목록 (CertApply dropdown 용)")
    @GetMapping
    public ResponseEntity<List<RelayPeerDto>> listActive(@AuthenticationPrincipal UserPrincipal user) {
        // Whatever filtering and ordering the service applies is kept; each entity is only mapped
        // to the DTO, whose from method masks the license key.
        List<RelayPeerDto> result = relayPeerService.listActive(user.getCompanyId()).stream()
                .map(RelayPeerDto::from)
                .toList();
        return ResponseEntity.ok(result);
    }

    @Operation(summary = "전체 단골 관세사 목록 (비활성 포함, Settings 용)")
    @GetMapping("/all")
    public ResponseEntity<List<RelayPeerDto>> listAll(@AuthenticationPrincipal UserPrincipal user) {
        // Same mapping as listActive, over the service's full list for the company instead of the
        // active one.
        List<RelayPeerDto> result = relayPeerService.listAll(user.getCompanyId()).stream()
                .map(RelayPeerDto::from)
                .toList();
        return ResponseEntity.ok(result);
    }

    @Operation(summary = "단골 관세사 등록 (라이선스 검증 포함)")
    @PostMapping
    public ResponseEntity<RelayPeerDto> create(
            @AuthenticationPrincipal UserPrincipal user,
            @Valid @RequestBody RelayPeerCreateRequest request
    ) {
        // The admin check runs before register, so a non-admin gets FORBIDDEN and the service is
        // never called.
        requireAdmin(user);
        RelayPeer created = relayPeerService.register(
                user.getCompanyId(),
                request.getCustomsAgent(),
                request.getDisplayName(),
                request.getLicenseKey()
        );
        // Answers 201 Created with the stored peer as a DTO rather than the request echoed back.
        return ResponseEntity.status(HttpStatus.CREATED).body(RelayPeerDto.from(created));
    }

    @Operation(summary = "단골 관세사 수정 (라이선스 키 변경 시 재검증)")
    @EditGuard(value = EditSection.SETTINGS)
    @PutMapping("/{id}")
    public ResponseEntity<RelayPeerDto> update(
            @AuthenticationPrincipal UserPrincipal user,
            @PathVariable Long id,
            @Valid @RequestBody RelayPeerUpdateRequest request
    ) {
        requireAdmin(user);
        // The id comes from the path and the company from the principal, so the service receives
        // both to locate the peer. active is a primitive, so a body that leaves it out arrives as
        // false.
        RelayPeer updated = relayPeerService.update(
                user.getCompanyId(), id,
                request.getDisplayName(), request.getLicenseKey(), request.isActive()
        );
        return ResponseEntity.ok(RelayPeerDto.from(updated));
    }

    @Operation(summary = "단골 관세사 삭제")
    @EditGuard(value = EditSection.SETTINGS)
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(
            @AuthenticationPrincipal UserPrincipal user,
            @PathVariable Long id
    ) {
        requireAdmin(user);
        relayPeerService.delete(user.getCompanyId(), id);
        // Answers 204 with an empty body once the service returns without throwing.
        return ResponseEntity.noContent().build();
    }

    /**
     * Shared by all three write endpoints as their first step; a non-admin gets a
     * BusinessException carrying ErrorCode.FORBIDDEN.
     */
    private void requireAdmin(UserPrincipal user) {
        if (!user.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
