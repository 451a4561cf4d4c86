package dalmelia.cexport.api.mail;

import dalmelia.cexport.api.mail.dto.request.ForgotPasswordRequest;
import dalmelia.cexport.api.mail.dto.request.ResetPasswordRequest;
import dalmelia.cexport.domain.mail.PasswordResetCode;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserRole;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.PasswordResetCodeRepository;
import dalmelia.cexport.repository.UserRepository;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class PasswordResetService {

    /**
     * The rate limit compares against the newest code's creation time. Codes expire 10 minutes
     * after creation.
     */
    private static final int RATE_LIMIT_SECONDS = 60;
    private static final int CODE_EXPIRE_MINUTES = 10;

    private final UserRepository userRepository;
    private final PasswordResetCodeRepository passwordResetCodeRepository;
    private final PasswordEncoder passwordEncoder;
    private final MailService mailService;

    /**
     * 인증코드 발송.
     * - ACTIVE ADMIN이 아니거나 소속 회사가 없는 경우 조용히 무시 (존재 여부 숨김).
     * - 1분 내 재요청 시 무시 (rate-limit).
     */
    @Transactional
    public void sendResetCode(ForgotPasswordRequest req) {
        // Both methods trim and lower-case the email the same way. Changing only one side would
        // make stored codes unfindable.
        String email = req.getEmail().trim().toLowerCase();

        // 1. 이메일로 ACTIVE ADMIN 찾기 (없으면 조용히 무시)
        Optional<User> userOpt = userRepository.findActiveUserByEmailAndRole(email, UserRole.ADMIN);
        if (userOpt.isEmpty()) {
            log.info("[PasswordReset] 발송 생략: ACTIVE ADMIN 없음 email={}", email);
            return;
        }
        User user = userOpt.get();

        // 2. 소속 회사 확인
        Long companyId = user.getUserCompanies().isEmpty()
                ? null
                : user.getUserCompanies().get(0).getCompany().getId();

        if (companyId == null) {
            log.info("[PasswordReset] 발송 생략: 소속 회사 없음 userId={}", user.getId());
            return;
        }

        // 3. rate-limit 체크: 1분 이내 재요청 시 조용히 무시
        Optional<PasswordResetCode> latestOpt = passwordResetCodeRepository.findLatestByEmail(email);
        if (latestOpt.isPresent()) {
            LocalDateTime lastCreated = latestOpt.get().getCreatedAt();
            // Any recent code counts, used or not. A latest code without createdAt never triggers
            // the limit.
            if (lastCreated != null
                    && lastCreated.isAfter(LocalDateTime.now().minusSeconds(RATE_LIMIT_SECONDS))) {
                log.info("[PasswordReset] rate-limit 적용: 60초 이내 재요청 email={}", email);
                return;
            }
        }

        // 4. 6자리 코드 생성 → 해시 저장 → 메일 발송
        String code = generateSixDigitCode();
        String codeHash = passwordEncoder.encode(code);
        LocalDateTime expiresAt = LocalDateTime.now().plusMinutes(CODE_EXPIRE_MINUTES);

        PasswordResetCode resetCode = PasswordResetCode.create(companyId, user.getId(), email, codeHash, expiresAt);
        // The code is saved before mailing, so it exists and starts the 60-second limit even if
        // delivery fails.
        passwordResetCodeRepository.save(resetCode);

        try {
            mailService.sendResetCode(email, code);
            log.info("[PasswordReset] 인증코드 발송 userId={} companyId={}", user.getId(), companyId);
        } catch (Exception e) {
            log.error("[PasswordReset] 메일 발송 실패 userId={} error={}", user.getId(), e.getMessage());
        }
    }

    /**
     * 비밀번호 재설정.
     * - 유효한 미사용 코드 없으면 오류.
     * - 시도 횟수 초과 시 오류.
     * - 코드 불일치 시 attempts 증가 후 오류.
     *
     * noRollbackFor: BusinessException을 던져도 트랜잭션이 롤백되지 않게 하여
     * attempts 증가가 저장되도록 함.
     */
    @Transactional(noRollbackFor = BusinessException.class)
    public void resetPassword(ResetPasswordRequest req) {
        // The current time is passed as the cutoff, so expired codes are not returned.
        String email = req.getEmail().trim().toLowerCase();

        // 1. 유효한 미사용 코드 조회
        PasswordResetCode resetCode = passwordResetCodeRepository
                .findLatestValidCode(email, LocalDateTime.now())
                .orElseThrow(() -> new BusinessException(ErrorCode.INVALID_INPUT,
                        "유효한 인증코드가 없습니다. 다시 요청해 주세요."));

        // 2. 시도 횟수 초과 시 거부 (다시 요청 필요)
        if (resetCode.isExceededAttempts()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "인증 시도 횟수를 초과했습니다. 다시 요청해 주세요.");
        }

        // 3. 코드 검증
        if (!passwordEncoder.matches(req.getCode(), resetCode.getCodeHash())) {
            resetCode.incrementAttempts();
            throw new BusinessException(ErrorCode.INVALID_INPUT, "인증코드가 올바르지 않습니다.");
        }

        // 4. 코드 사용 처리
        resetCode.markUsed();

        // 5. 비밀번호 변경
        User user = userRepository.findById(resetCode.getUserId())
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        user.changePassword(passwordEncoder.encode(req.getNewPassword()));

        log.info("[PasswordReset] 비밀번호 재설정 완료 userId={}", user.getId());
    }

    private String generateSixDigitCode() {
        // nextInt(900_000) yields 0..899_999. Adding 100_000 gives 100_000..999_999, which is
        // always six digits with no leading zero.
        int code = new SecureRandom().nextInt(900_000) + 100_000;
        return String.valueOf(code);
    }
}
