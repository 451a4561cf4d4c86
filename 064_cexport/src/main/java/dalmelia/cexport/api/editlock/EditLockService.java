package dalmelia.cexport.api.editlock;

import dalmelia.cexport.api.editlock.dto.response.EditLockStatusDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CompanyRepository;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 수정·삭제 비밀번호 가드와 설정 관리.
 *
 * <p>동작 모델</p>
 * <ul>
 *   <li>관리자가 사업자 공용 수정 비밀번호를 설정하고, 비밀번호를 적용할 메뉴를 고른다.</li>
 *   <li>켜진 메뉴 안에서 수정·삭제를 시도하면 비밀번호를 묻는다.</li>
 *   <li>비밀번호는 {@link PasswordEncoder}로 인코딩한 해시로만 저장한다.</li>
 *   <li>틀림 방지는 이중이다 — 사용자별 5회 연속 실패 시 1분 잠금, 사업자 단위 10분 안에 30회 실패 시 10분 잠금.
 *       사업자 단위 카운터에는 사람별 묶음이 없고, 성공하면 사용자별 카운터만 비운다.</li>
 * </ul>
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class EditLockService {

    /**
     * Minimum length is enforced only when a new edit password is set, not when one is checked.
     */
    static final int MIN_PASSWORD_LENGTH = 4;
    /** 사용자별: 이 횟수 연속 실패 시 잠금. */
    static final int USER_MAX_FAILURES = 5;
    /** 사용자별 잠금 시간 (1분). */
    static final long USER_LOCK_MILLIS = 60_000L;
    /** 사업자 단위: 집계 창 안에서 이 횟수 실패 시 잠금 (사용자 구분 없음). */
    static final int COMPANY_MAX_FAILURES = 30;
    /** 사업자 단위 집계 창이자 잠금 시간 (10분). */
    static final long COMPANY_WINDOW_MILLIS = 600_000L;

    private final CompanyRepository companyRepository;
    private final PasswordEncoder passwordEncoder;
    private final LoginPasswordVerifier loginPasswordVerifier;

    /** "companyId:userId"로 묶은 사용자별 실패 카운터 (인메모리). */
    private final Map<String, Attempt> userAttempts = new ConcurrentHashMap<>();
    /** 사업자 단위 실패 카운터 — 사람별 묶음이 아니라 사업자 합산이다. */
    private final Map<Long, Attempt> companyAttempts = new ConcurrentHashMap<>();

    /**
     * count is the number of failures so far. since is the start of the company window and is
     * always 0 for user entries. lockedUntil is an epoch-millis deadline, or 0 when not locked.
     * Entering a lock resets count to 0.
     */
    private record Attempt(int count, long since, long lockedUntil) {
    }

    // ── 조회 ──────────────────────────────────────────────────────────────────

    @Transactional(readOnly = true)
    public EditLockStatusDto getStatus(Long companyId) {
        return EditLockStatusDto.from(findCompany(companyId));
    }

    // ── 가드 ──────────────────────────────────────────────────────────────────

    /**
     * 작업하려는 메뉴 중 잠금이 켜진 메뉴가 있으면 사업자 수정 비밀번호를 검증한다.
     *
     * <p>비밀번호를 정하지 않았거나, 켠 메뉴가 이번 작업과 겹치지 않으면 즉시 통과한다.
     * 비밀번호가 비어 있으면 {@code EDIT_PASSWORD_REQUIRED}, 틀리면 {@code EDIT_PASSWORD_MISMATCH} 에러를 던진다.</p>
     */
    @Transactional(readOnly = true)
    public void guard(Long companyId, Long userId, EditSection[] sections, String rawPassword) {
        Company company = findCompany(companyId);
        // Passes at once when no password is set or no requested section is enabled; an empty
        // sections array never intersects.
        if (!company.hasEditPassword() || !intersects(company.getEditLockSectionSet(), sections)) {
            return;
        }
        // A missing or empty password is rejected here, before verify, so it is not counted as a
        // failure.
        if (rawPassword == null || rawPassword.isEmpty()) {
            throw new BusinessException(ErrorCode.EDIT_PASSWORD_REQUIRED);
        }
        verify(company, userId, rawPassword);
    }

    // ── 관리자: 설정 관리 ─────────────────────────────────────────────────────

    @Transactional
    public EditLockStatusDto changePassword(Long companyId, Long userId, String loginPassword, String newPassword) {
        // The new password is validated before the login password is checked, so a too-short value
        // costs no login attempt.
        if (newPassword == null || newPassword.length() < MIN_PASSWORD_LENGTH) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "새 수정 비밀번호는 " + MIN_PASSWORD_LENGTH + "자 이상으로 정해주세요.");
        }
        // Only PASSWORD_MISMATCH is reworded; other codes, such as PASSWORD_ATTEMPT_EXCEEDED, are
        // rethrown unchanged.
        try {
            loginPasswordVerifier.verify(userId, loginPassword);
        } catch (BusinessException e) {
            if (e.getErrorCode() == ErrorCode.PASSWORD_MISMATCH) {
                throw new BusinessException(ErrorCode.PASSWORD_MISMATCH,
                        "관리자 로그인 비밀번호가 올바르지 않습니다. 로그인할 때 쓰는 비밀번호를 넣어주세요.");
            }
            throw e;
        }
        Company company = findCompany(companyId);
        company.changeEditPassword(passwordEncoder.encode(newPassword));
        // Setting a new password clears this company's user and company counters, including any
        // active lock.
        clearAttempts(companyId);
        log.info("[EditLock] companyId={} userId={} 수정 비밀번호 변경", companyId, userId);
        return EditLockStatusDto.from(company);
    }

    @Transactional
    public EditLockStatusDto changeSections(Long companyId, Long userId, Set<EditSection> sections, String editPassword) {
        Company company = findCompany(companyId);
        if (!company.hasEditPassword()) {
            throw new BusinessException(ErrorCode.EDIT_PASSWORD_NOT_SET);
        }
        if (editPassword == null || editPassword.isEmpty()) {
            throw new BusinessException(ErrorCode.EDIT_PASSWORD_REQUIRED);
        }
        // Changing sections requires the current edit password, and wrong attempts here count
        // toward both locks.
        verify(company, userId, editPassword);
        company.changeEditLockSections(sections);
        log.info("[EditLock] companyId={} userId={} 수정 비밀번호 메뉴 변경 → {}",
                companyId, userId, company.getEditLockSectionSet());
        return EditLockStatusDto.from(company);
    }

    // ── 내부 ──────────────────────────────────────────────────────────────────

    private void verify(Company company, Long userId, String rawPassword) {
        long now = System.currentTimeMillis();
        // Per-user key, e.g. company 7 and user 42 give "7:42".
        String userKey = company.getId() + ":" + userId;

        Attempt user = userAttempts.get(userKey);
        Attempt comp = companyAttempts.get(company.getId());
        // The lock is checked before the hash is compared, so nothing can be tried while either
        // lock is active. Expired entries are only compared, not removed.
        if ((user != null && user.lockedUntil() > now) || (comp != null && comp.lockedUntil() > now)) {
            throw new BusinessException(ErrorCode.PASSWORD_ATTEMPT_EXCEEDED);
        }

        if (passwordEncoder.matches(rawPassword, company.getEditPasswordHash())) {
            userAttempts.remove(userKey);
            // 사업자 단위 카운터는 성공해도 비우지 않는다. COMPANY_WINDOW_MILLIS가 지나면
            // 다음 실패 때 새로 시작하고, 수정 비밀번호를 바꿀 때만 clearAttempts로 전체 초기화한다.
            return;
        }

        recordFailure(userKey, company.getId(), now);
        throw new BusinessException(ErrorCode.EDIT_PASSWORD_MISMATCH);
    }

    private void recordFailure(String userKey, Long companyId, long now) {
        // On the 5th consecutive failure the entry becomes count 0, locked for 60,000 ms. After
        // that lock expires, the next failure counts from 1 again.
        userAttempts.compute(userKey, (k, prev) -> {
            int next = prev == null ? 1 : prev.count() + 1;
            return next >= USER_MAX_FAILURES
                    ? new Attempt(0, 0L, now + USER_LOCK_MILLIS)
                    : new Attempt(next, 0L, 0L);
        });
        companyAttempts.compute(companyId, (k, prev) -> {
            // The window runs from the first failure. With failures at t=0 and t=600,001 ms, the
            // second starts a new window at count 1.
            boolean fresh = prev == null || now - prev.since() > COMPANY_WINDOW_MILLIS;
            int next = fresh ? 1 : prev.count() + 1;
            long since = fresh ? now : prev.since();
            // The 30th failure inside one window locks the whole company for 600,000 ms, and the
            // window restarts at now.
            if (next >= COMPANY_MAX_FAILURES) {
                log.warn("[EditLock] companyId={} 수정 비밀번호 실패가 많아 {}분 잠금",
                        companyId, COMPANY_WINDOW_MILLIS / 60_000);
                return new Attempt(0, now, now + COMPANY_WINDOW_MILLIS);
            }
            return new Attempt(next, since, 0L);
        });
    }

    /** 비밀번호가 바뀌면 해당 사업자의 이전 시도 기록을 전부 비운다. */
    private void clearAttempts(Long companyId) {
        companyAttempts.remove(companyId);
        // The trailing ":" keeps company 1 from clearing keys of company 12, such as "12:5".
        userAttempts.keySet().removeIf(k -> k.startsWith(companyId + ":"));
    }

    /**
     * sections must be non-null; one enabled entry is enough to require the password.
     */
    private static boolean intersects(Set<EditSection> enabled, EditSection[] sections) {
        for (EditSection s : sections) {
            if (enabled.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private Company findCompany(Long companyId) {
        return companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "사업자 정보를 찾을 수 없습니다."));
    }
}
