/*
 * Re-checks a user's login password against the stored encoded password and counts failures per
 * user id in an in-memory map. The service that changes the edit password calls verify and lets
 * the exception end the request. On success the user's counter is removed; on failure
 * recordFailure updates it before the mismatch is thrown.
 */
package dalmelia.cexport.api.editlock;

import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.UserRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 로그인 비밀번호 재확인.
 *
 * <p>관리자가 수정 비밀번호를 변경할 때 자기 계정의 로그인 비밀번호를 묻는다.
 * 실패는 계정별(userId)로 따로 세고, 5회 연속 틀리면 1분 잠근다.</p>
 */
@Component
@RequiredArgsConstructor
public class LoginPasswordVerifier {

    private static final int MAX_FAILURES = 5;
    private static final long LOCK_MILLIS = 60_000L;

    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    private final Map<Long, Attempt> attempts = new ConcurrentHashMap<>();

    private record Attempt(int count, long lockedUntil) {
    }

    /** 잠겨 있으면 거부하고, 일치하면 통과, 아니면 실패를 셈해 예외를 던진다. */
    public void verify(Long userId, String rawPassword) {
        Attempt current = attempts.get(userId);
        // The lock check runs before the user lookup and the match, so even a correct password is
        // refused until lockedUntil passes.
        if (current != null && current.lockedUntil() > System.currentTimeMillis()) {
            throw new BusinessException(ErrorCode.PASSWORD_ATTEMPT_EXCEEDED);
        }
        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED, "사용자 정보를 찾을 수 없습니다."));
        // A null or blank password counts as a failure just like a wrong one.
        if (rawPassword == null || rawPassword.isBlank()
                || !passwordEncoder.matches(rawPassword, user.getPassword())) {
            recordFailure(userId);
            throw new BusinessException(ErrorCode.PASSWORD_MISMATCH);
        }
        // Success clears the user's whole history, so later failures count from 1 again.
        attempts.remove(userId);
    }

    private void recordFailure(Long userId) {
        // compute updates the entry for this key atomically, so concurrent failures by the same
        // user are not lost.
        attempts.compute(userId, (key, prev) -> {
            int next = prev == null ? 1 : prev.count() + 1;
            // With four earlier failures, the fifth gives next = 5, so the count resets to 0 and
            // the lock ends 60000 ms from now; once it expires, the next failure starts again at
            // 1.
            return next >= MAX_FAILURES
                    ? new Attempt(0, System.currentTimeMillis() + LOCK_MILLIS)
                    : new Attempt(next, 0L);
        });
    }
}
