/*
 * Authenticates users and issues JWT pairs, deciding whether a token is scoped to one company or
 * left unscoped until a workspace is chosen. Login, selectWorkspace and refresh first pass the
 * license gate, then load the user and check the account is active. Where a company id is
 * involved, they also check the user-company link before asking JwtProvider for tokens. A session
 * thus starts with login, moves to a company-scoped token through selectWorkspace when the user
 * has zero or several companies, and is extended through refresh. Password and name changes load
 * the user and modify the entity inside a write transaction.
 */
package dalmelia.cexport.api.auth;

import dalmelia.cexport.api.auth.dto.request.ChangePasswordRequest;
import dalmelia.cexport.api.auth.dto.request.LoginRequest;
import dalmelia.cexport.api.auth.dto.request.UpdateAdminNameRequest;
import dalmelia.cexport.api.auth.dto.response.AuthUserDto;
import dalmelia.cexport.api.auth.dto.response.LicenseRecheckResponse;
import dalmelia.cexport.api.auth.dto.response.LoginResponse;
import dalmelia.cexport.api.auth.dto.response.RefreshTokenResponse;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserCompany;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.jwt.JwtProvider;
import dalmelia.cexport.global.license.LicenseGuard;
import dalmelia.cexport.repository.UserCompanyRepository;
import dalmelia.cexport.repository.UserRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class AuthService {

    private final UserRepository userRepository;
    private final UserCompanyRepository userCompanyRepository;
    private final PasswordEncoder passwordEncoder;
    private final JwtProvider jwtProvider;
    // 라이선스 진입 게이트 — 잠금 상태인 인스턴스의 로그인을 거부한다
    private final LicenseGuard licenseGuard;

    // 계정이 없거나/비활성/비밀번호 불일치 모두 동일 메시지로 반환
    private static final String LOGIN_FAILURE_MESSAGE = "이메일 또는 비밀번호가 올바르지 않습니다.";

    /**
     * 라이선스 진입 게이트 — 잠금 상태가 REVOKED/UNVERIFIED/PAYMENT_REQUIRED 면
     * login/selectWorkspace/refresh 를 거부한다. 그 외는 그대로 진행.
     */
    private void assertLicenseNotRevoked() {
        // Each blocking lock state maps to its own error code, so the client can tell a revoked,
        // an unverified and an unpaid license apart.
        switch (licenseGuard.lockState()) {
            case REVOKED -> throw new BusinessException(ErrorCode.LICENSE_REVOKED);
            case UNVERIFIED -> throw new BusinessException(ErrorCode.LICENSE_UNVERIFIED);
            case PAYMENT_REQUIRED -> throw new BusinessException(ErrorCode.LICENSE_PAYMENT_REQUIRED);
            // Any other lock state lets the calling method continue.
            default -> { }
        }
    }

    /**
     * 라이선스 상태를 즉시 재확인하고 그 결과를 반환한다.
     */
    public LicenseRecheckResponse recheckLicense() {
        return LicenseRecheckResponse.from(licenseGuard.recheckNow());
    }

    @Transactional(readOnly = true)
    public LoginResponse login(LoginRequest request) {
        assertLicenseNotRevoked();

        // A missing account, an inactive one and a wrong password all raise UNAUTHORIZED with the
        // same message, so the response does not reveal which email addresses exist; only the log
        // records which case failed.
        User user = userRepository.findByEmail(request.getEmail())
                .orElseThrow(() -> {
                    // 존재하지 않는 이메일 — 응답은 동일, 로그만 기록
                    log.info("[Login] 실패: 존재하지 않는 이메일 email={}", request.getEmail());
                    return new BusinessException(ErrorCode.UNAUTHORIZED, LOGIN_FAILURE_MESSAGE);
                });

        if (!user.isActive()) {
            log.info("[Login] 실패: 비활성 계정 email={}", request.getEmail());
            throw new BusinessException(ErrorCode.UNAUTHORIZED, LOGIN_FAILURE_MESSAGE);
        }

        if (!passwordEncoder.matches(request.getPassword(), user.getPassword())) {
            log.info("[Login] 실패: 비밀번호 불일치 email={}", request.getEmail());
            throw new BusinessException(ErrorCode.UNAUTHORIZED, LOGIN_FAILURE_MESSAGE);
        }

        List<UserCompany> companies = userCompanyRepository.findAllByUserId(user.getId());

        String accessToken;
        String refreshToken;
        // With exactly one company the login goes straight to a company-scoped pair. For example,
        // a user linked only to company 7 gets access and refresh tokens carrying 7, while a user
        // with no company or with three companies gets the unscoped pair from the else branch and
        // must call selectWorkspace.
        if (companies.size() == 1) {
            Long companyId = companies.get(0).getCompany().getId();
            accessToken  = jwtProvider.generateAccessToken(user.getId(), companyId, user.getEmail(), user.getRole().name());
            refreshToken = jwtProvider.generateRefreshToken(user.getId(), companyId);
        } else {
            // The login token carries user id, email and role but no company id, and the refresh
            // token is issued without one too, so a later refresh reproduces this unscoped state.
            accessToken  = jwtProvider.generateLoginToken(user.getId(), user.getEmail(), user.getRole().name());
            refreshToken = jwtProvider.generateRefreshToken(user.getId());
        }

        return new LoginResponse(accessToken, refreshToken, AuthUserDto.from(user));
    }

    @Transactional(readOnly = true)
    public RefreshTokenResponse selectWorkspace(Long userId, Long companyId) {
        assertLicenseNotRevoked();

        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED));
        if (!user.isActive()) {
            throw new BusinessException(ErrorCode.FORBIDDEN);
        }
        // The membership check stops a user from scoping a token to a company they are not linked
        // to just by changing the id in the path.
        if (!userCompanyRepository.existsByUserIdAndCompanyId(userId, companyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "접근 권한이 없는 워크스페이스입니다.");
        }

        String accessToken  = jwtProvider.generateAccessToken(userId, companyId, user.getEmail(), user.getRole().name());
        String refreshToken = jwtProvider.generateRefreshToken(userId, companyId);
        return new RefreshTokenResponse(accessToken, refreshToken);
    }

    @Transactional
    public void changePassword(Long userId, ChangePasswordRequest request) {
        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED, "사용자 정보를 찾을 수 없습니다."));

        // The current password must match the stored hash before anything changes; on a mismatch
        // the method throws without touching the entity.
        if (!passwordEncoder.matches(request.getCurrentPassword(), user.getPassword())) {
            throw new BusinessException(ErrorCode.UNAUTHORIZED, "현재 비밀번호가 일치하지 않습니다.");
        }

        // Only the encoded form is stored, and no save call is made: the change is written when
        // the transaction commits.
        user.changePassword(passwordEncoder.encode(request.getNewPassword()));
    }

    // 관리자 계정 표시 이름만 변경. 트랜잭션 커밋 시 dirty checking 으로 UPDATE.
    @Transactional
    public void updateAdminName(Long userId, UpdateAdminNameRequest request) {
        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED, "사용자 정보를 찾을 수 없습니다."));
        user.changeName(request.getName());
    }

    @Transactional(readOnly = true)
    public RefreshTokenResponse refresh(String refreshToken) {
        assertLicenseNotRevoked();

        // Blank and invalid tokens share one error, and the text check runs first so an empty or
        // null string never reaches token validation.
        if (!StringUtils.hasText(refreshToken) || !jwtProvider.isValid(refreshToken)) {
            throw new BusinessException(ErrorCode.UNAUTHORIZED, "리프레시 토큰이 유효하지 않습니다.");
        }
        // The user is loaded again rather than trusted from the token, so an account that was
        // deleted or deactivated after the token was issued can no longer refresh.
        Long userId = jwtProvider.getUserId(refreshToken);

        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED, "사용자 정보를 찾을 수 없습니다."));
        if (!user.isActive()) {
            throw new BusinessException(ErrorCode.FORBIDDEN);
        }

        Long companyId = jwtProvider.getCompanyIdOrNull(refreshToken);
        String accessToken;
        String newRefreshToken;
        // A refresh token from a company-scoped session yields another company-scoped pair, but
        // only after membership is confirmed again, so a user removed from the company loses
        // access at the next refresh.
        if (companyId != null) {
            if (!userCompanyRepository.existsByUserIdAndCompanyId(user.getId(), companyId)) {
                throw new BusinessException(ErrorCode.FORBIDDEN, "접근 권한이 없는 워크스페이스입니다.");
            }
            accessToken     = jwtProvider.generateAccessToken(user.getId(), companyId, user.getEmail(), user.getRole().name());
            newRefreshToken = jwtProvider.generateRefreshToken(user.getId(), companyId);
        } else {
            // Without a company id the result mirrors the login branch for zero or several
            // companies: an unscoped login token plus an unscoped refresh token.
            accessToken     = jwtProvider.generateLoginToken(user.getId(), user.getEmail(), user.getRole().name());
            newRefreshToken = jwtProvider.generateRefreshToken(user.getId());
        }
        return new RefreshTokenResponse(accessToken, newRefreshToken);
    }
}
