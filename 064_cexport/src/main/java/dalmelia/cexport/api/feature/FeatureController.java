/*
 * Serves the install-wide feature flags to any logged-in user. The GET reads the "notice" flag
 * through FeatureService and wraps it in FeatureFlagsDto. The refresh POST first asks the optional
 * provisioning syncer to pull settings, then answers exactly as the GET does.
 */
package dalmelia.cexport.api.feature;

import dalmelia.cexport.api.feature.dto.response.FeatureFlagsDto;
import dalmelia.cexport.global.provisioning.WorkspaceProvisionSyncer;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 기능 플래그 조회 — 현재 설치에서 켜진 기능(메뉴 노출 판단용).
 *
 * <p>설치 단위 설정이라 로그인 사용자면 누구나 조회한다.</p>
 */
@Tag(name = "Feature", description = "기능 플래그 (설치 단위)")
@RestController
@RequestMapping("/api/v1/features")
@RequiredArgsConstructor
public class FeatureController {

    private final FeatureService featureService;
    // 빈이 없을 수 있어 ObjectProvider 로 받는다.
    private final ObjectProvider<WorkspaceProvisionSyncer> provisionSyncer;

    @Operation(summary = "기능 플래그 조회", description = "메뉴 노출 판단용 — 로그인 사용자면 누구나 조회 가능")
    @GetMapping
    public ResponseEntity<FeatureFlagsDto> flags() {
        // Only the "notice" flag is exposed here, and a name with no stored row reads as false.
        return ResponseEntity.ok(FeatureFlagsDto.of(featureService.isEnabled("notice")));
    }

    @Operation(summary = "기능 플래그 새로 받기",
            description = "라이선스 서버에서 설정을 즉시 동기화(5초 1회 제한)한 뒤 현재 값을 반환")
    @PostMapping("/refresh")
    public ResponseEntity<FeatureFlagsDto> refresh() {
        // When no WorkspaceProvisionSyncer bean exists, the sync step is skipped silently and the
        // currently stored values are returned.
        provisionSyncer.ifAvailable(WorkspaceProvisionSyncer::syncNowForUser);
        // Reusing flags() keeps both endpoints in one response shape, and the read happens after
        // the sync attempt.
        return flags();
    }
}
