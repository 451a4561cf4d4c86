/*
 * Maps the authentication HTTP endpoints under /api/v1/auth onto AuthService and wraps each result
 * in a 200 response. Login, refresh and license recheck work from the request body or from nothing
 * at all. Workspace selection, password change and name change take the user id from the
 * authenticated principal that Spring Security injects. Request bodies marked @Valid are checked
 * before the service is called, and any exception the service throws propagates out instead of
 * producing a response here.
 */
package dalmelia.cexport.api.auth;

import dalmelia.cexport.api.auth.dto.request.ChangePasswordRequest;
import dalmelia.cexport.api.auth.dto.request.LoginRequest;
import dalmelia.cexport.api.auth.dto.request.RefreshTokenRequest;
import dalmelia.cexport.api.auth.dto.request.UpdateAdminNameRequest;
import dalmelia.cexport.api.auth.dto.response.LicenseRecheckResponse;
import dalmelia.cexport.api.auth.dto.response.LoginResponse;
import dalmelia.cexport.api.auth.dto.response.RefreshTokenResponse;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "인증", description = "로그인 및 토큰 갱신")
@RestController
@RequestMapping("/api/v1/auth")
@RequiredArgsConstructor
public class AuthController {

    /**
     * The only collaborator: license checks, credential checks and token issuing all live in the
     * service, so these handlers only unpack input and wrap output.
     */
    private final AuthService authService;

    @Operation(summary = "로그인", description = "이메일/비밀번호로 인증 후 JWT 토큰 발급")
    @PostMapping("/login")
    public ResponseEntity<LoginResponse> login(@Valid @RequestBody LoginRequest request) {
        return ResponseEntity.ok(authService.login(request));
    }

    @Operation(summary = "토큰 갱신", description = "Refresh token으로 Access token 재발급")
    @PostMapping("/refresh")
    public ResponseEntity<RefreshTokenResponse> refresh(@Valid @RequestBody RefreshTokenRequest request) {
        // Only the token string is passed on; the service rejects a blank or invalid token and
        // otherwise returns a new access and refresh pair.
        return ResponseEntity.ok(authService.refresh(request.getRefreshToken()));
    }

    @Operation(summary = "라이선스 다시 확인", description = "로그인 화면에서 결제 카드 등록 후 로그인 차단이 풀렸는지 즉시 확인")
    @PostMapping("/license-recheck")
    public ResponseEntity<LicenseRecheckResponse> recheckLicense() {
        // Takes no principal and no body, so it can be called before the user holds any token, as
        // from the login screen.
        return ResponseEntity.ok(authService.recheckLicense());
    }

    @Operation(summary = "워크스페이스 선택", description = "선택한 companyId 가 담긴 액세스 토큰 재발급")
    @PostMapping("/select-workspace/{companyId}")
    public ResponseEntity<RefreshTokenResponse> selectWorkspace(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long companyId
    ) {
        // The company id from the path is not checked here; the service confirms the user is
        // linked to that company before issuing a token scoped to it.
        return ResponseEntity.ok(authService.selectWorkspace(principal.getUserId(), companyId));
    }

    @Operation(summary = "비밀번호 변경")
    @PostMapping("/change-password")
    public ResponseEntity<Void> changePassword(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody ChangePasswordRequest request
    ) {
        authService.changePassword(principal.getUserId(), request);
        // Success carries no body; both state-changing endpoints answer with an empty 200.
        return ResponseEntity.ok().build();
    }

    @Operation(summary = "관리자 표시 이름 변경", description = "로그인 사용자의 화면 표시 이름 변경 (서류·대표자명과 무관)")
    @PostMapping("/update-name")
    public ResponseEntity<Void> updateAdminName(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody UpdateAdminNameRequest request
    ) {
        authService.updateAdminName(principal.getUserId(), request);
        return ResponseEntity.ok().build();
    }
}
