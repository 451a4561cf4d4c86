/*
 * Applies the staff-management rules on top of the user, company-link and company repositories,
 * with every operation scoped by the caller's workspace company id. The mutating methods follow a
 * common pattern: reject acting on oneself where that applies, then find the target through its
 * UserCompany link to that workspace, so a user from another company yields not-found, then check
 * the target's role. Company assignment adds a second check that the caller is itself linked to
 * the target company. Passwords are hashed with the injected PasswordEncoder. A temporary password
 * is built with SecureRandom and returned once in plain form.
 */
package dalmelia.cexport.api.staff;

import dalmelia.cexport.api.staff.dto.request.StaffCreateRequest;
import dalmelia.cexport.api.staff.dto.response.StaffDto;
import dalmelia.cexport.api.staff.dto.response.StaffNameDto;
import dalmelia.cexport.api.staff.dto.response.TempPasswordResponse;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserCompany;
import dalmelia.cexport.domain.user.UserRole;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.UserCompanyRepository;
import dalmelia.cexport.repository.UserRepository;

import java.security.SecureRandom;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 직원(STAFF) 계정 관리
 *
 * 직원 계정은 UserCompany 매핑으로 회사에 묶인다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class StaffService {

    private final UserRepository userRepository;
    private final UserCompanyRepository userCompanyRepository;
    private final CompanyRepository companyRepository;
    /**
     * Used both when creating staff and when resetting a password; only encoded values are handed
     * to the User entity.
     */
    private final PasswordEncoder passwordEncoder;

    /** 회사 소속 직원 목록 */
    @Transactional(readOnly = true)
    public List<StaffDto> listStaff(Long companyId, Long currentUserId) {
        return userCompanyRepository.findUsersByCompanyId(companyId).stream()
                .map(u -> StaffDto.from(u, currentUserId))
                .toList();
    }

    /** 담당자 선택용 직원 이름 목록 — 권한 정보 없이 id/이름만 (본인 회사 소속원 누구나) */
    @Transactional(readOnly = true)
    public List<StaffNameDto> listStaffNames(Long companyId) {
        return userCompanyRepository.findUsersByCompanyId(companyId).stream()
                .map(StaffNameDto::from)
                .toList();
    }

    /** 직원 계정 생성 — 요청에 입력한 비밀번호로 생성 */
    @Transactional
    public Long createStaff(Long companyId, StaffCreateRequest req) {
        // The email is trimmed and lower-cased before both the duplicate lookup and storage, so an
        // address typed with capitals or surrounding spaces counts as the same one.
        String email = req.getEmail().trim().toLowerCase();

        // The lookup takes no company id, so an email already used in any workspace is rejected.
        if (userRepository.findByEmail(email).isPresent()) {
            throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE, "이미 등록된 이메일입니다.");
        }

        // The company is looked up after the duplicate check, so a duplicate email is reported
        // first even when the company id is unknown.
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));

        // The name is trimmed but the password is encoded exactly as given, and the role is fixed
        // to STAFF whatever the request holds.
        User user = User.create(req.getName().trim(), email,
                passwordEncoder.encode(req.getPassword()), UserRole.STAFF);
        user.addCompany(company);

        User saved = userRepository.save(user);
        log.info("[Staff] 직원 계정 생성 companyId={} userId={} email={}",
                companyId, saved.getId(), email);
        return saved.getId();
    }

    /**
     * 직원 계정 삭제.
     *  - 본인(currentUserId) 삭제 불가
     *  - ADMIN 계정 삭제 불가
     *  - 해당 회사와의 매핑을 끊고, 다른 회사에 속하지 않으면 User 자체를 삭제
     */
    @Transactional
    public void deleteStaff(Long companyId, Long currentUserId, Long staffId) {
        // The self-check runs before any query, and equals on Long compares the boxed ids by
        // value.
        if (staffId.equals(currentUserId)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "본인 계정은 삭제할 수 없습니다.");
        }

        // Looking up by both ids confines the action to the caller's workspace: a staffId linked
        // only to another company gives ENTITY_NOT_FOUND, not FORBIDDEN.
        UserCompany link = userCompanyRepository.findByUserIdAndCompanyId(staffId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "해당 직원을 찾을 수 없습니다."));

        User target = link.getUser();
        // Only ADMIN is blocked here, so any non-ADMIN role can be deleted, unlike the password
        // reset, which requires exactly STAFF.
        if (target.getRole() == UserRole.ADMIN) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자 계정은 삭제할 수 없습니다.");
        }

        // Only this workspace's link is removed; the user row goes only when no links remain, so a
        // staff linked to companies 3 and 8 and deleted from 3 keeps the account and the link to
        // 8.
        userCompanyRepository.delete(link);

        // 어떤 회사에도 속하지 않으면 고아 계정이 되므로 User 까지 제거
        if (userCompanyRepository.findAllByUserId(staffId).isEmpty()) {
            userRepository.delete(target);
        }
        log.info("[Staff] 직원 계정 삭제 companyId={} userId={}", companyId, staffId);
    }

    /**
     * 직원 비밀번호를 임시 비번으로 초기화한다.
     *  - 본인 불가, STAFF 계정만 초기화 가능
     *  - 응답 tempPassword는 1회만 표시 (DB에는 인코딩된 값만 저장)
     */
    @Transactional
    public TempPasswordResponse resetStaffPassword(Long companyId, Long currentUserId, Long staffId) {
        if (staffId.equals(currentUserId)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "본인 비밀번호는 이 기능으로 초기화할 수 없습니다.");
        }

        UserCompany link = userCompanyRepository.findByUserIdAndCompanyId(staffId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "해당 직원을 찾을 수 없습니다."));

        User target = link.getUser();
        // The target must be exactly STAFF, not merely non-ADMIN, which is stricter than delete
        // and permission update.
        if (target.getRole() != UserRole.STAFF) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "직원 계정만 비밀번호를 초기화할 수 있습니다.");
        }

        // The plain password lives only in this local and the response; the log line records ids
        // only.
        String tempPassword = generateTempPassword();
        target.resetPasswordByAdmin(passwordEncoder.encode(tempPassword));
        log.info("[Staff] 비밀번호 초기화 companyId={} targetUserId={}", companyId, staffId);
        return new TempPasswordResponse(tempPassword);
    }

    /**
     * 직원 메뉴 접근 권한을 갱신
     *  - 본인 / ADMIN 계정은 변경 불가
     */
    @Transactional
    public void updateStaffPermissions(Long companyId, Long currentUserId, Long staffId,
                                       boolean canViewLedger, boolean canViewTaxRefund,
                                       boolean canViewExpense) {
        if (staffId.equals(currentUserId)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "본인 계정의 권한은 변경할 수 없습니다.");
        }

        UserCompany link = userCompanyRepository.findByUserIdAndCompanyId(staffId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "해당 직원을 찾을 수 없습니다."));

        User target = link.getUser();
        if (target.getRole() == UserRole.ADMIN) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자 계정의 권한은 변경할 수 없습니다.");
        }

        // Permissions are stored on the User, not on the company link, and no save call follows,
        // so the change relies on the surrounding transaction.
        target.updatePermissions(canViewLedger, canViewTaxRefund, canViewExpense);
        log.info("[Staff] 권한 변경 companyId={} userId={} ledger={} taxRefund={} expense={}",
                companyId, staffId, canViewLedger, canViewTaxRefund, canViewExpense);
    }

    /**
     * 직원이 접근 가능한 사업자 목록 (유저의 전 UserCompany — 현재 워크스페이스 외 포함).
     */
    @Transactional(readOnly = true)
    public List<Long> listStaffCompanies(Long companyId, Long staffId) {
        // The guard runs before the listing, so its exceptions decide the response; the ids come
        // from every link of the staff, not only those shared with the caller.
        requireManageableStaff(staffId, companyId); // 본인 회사 소속 STAFF 인지 검증
        return userCompanyRepository.findAllByUserId(staffId).stream()
                .map(uc -> uc.getCompany().getId())
                .toList();
    }

    /**
     * 직원을 사업자에 배정한다. ADMIN 은 본인이 속한 사업자에만 배정하므로
     * IDOR 경계가 유지된다. 이미 배정돼 있으면 멱등 성공.
     */
    @Transactional
    public void assignStaffToCompany(Long companyId, Long currentUserId, Long staffId, Long targetCompanyId) {
        User staff = requireManageableStaff(staffId, companyId);
        // Both guards run before the idempotency check, so a repeated call from an unauthorized
        // caller still fails instead of returning quietly.
        requireAdminOwnsCompany(currentUserId, targetCompanyId);

        // When the link already exists the method returns without loading the company, so repeated
        // calls succeed with no change.
        if (userCompanyRepository.existsByUserIdAndCompanyId(staffId, targetCompanyId)) {
            return; // 멱등
        }
        Company target = companyRepository.findById(targetCompanyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        userCompanyRepository.save(UserCompany.of(staff, target));
        log.info("[Staff] 사업자 배정 staffId={} targetCompanyId={}", staffId, targetCompanyId);
    }

    /**
     * 직원의 사업자 배정을 해제한다. 최소 1개 사업자는 유지.
     */
    @Transactional
    public void unassignStaffFromCompany(Long companyId, Long currentUserId, Long staffId, Long targetCompanyId) {
        requireManageableStaff(staffId, companyId);
        requireAdminOwnsCompany(currentUserId, targetCompanyId);

        // The count covers every link of the staff before anything is removed; with links to 5 and
        // 7, removing 7 succeeds and a later removal of 5 fails, and the count does not check that
        // targetCompanyId is one of them.
        if (userCompanyRepository.findAllByUserId(staffId).size() <= 1) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "직원은 최소 한 개의 사업자에 배정돼 있어야 합니다.");
        }
        // A missing link is ignored, so unassigning a company the staff was never linked to still
        // returns normally.
        userCompanyRepository.findByUserIdAndCompanyId(staffId, targetCompanyId)
                .ifPresent(userCompanyRepository::delete);
        log.info("[Staff] 사업자 배정 해제 staffId={} targetCompanyId={}", staffId, targetCompanyId);
    }

    /** 대상이 이 워크스페이스 소속 STAFF 인지 검증하고 User 반환 */
    private User requireManageableStaff(Long staffId, Long companyId) {
        // A shared guard for listing, assigning and unassigning: the link to the caller's
        // workspace must exist, else ENTITY_NOT_FOUND, and the role must be exactly STAFF, else
        // FORBIDDEN.
        UserCompany link = userCompanyRepository.findByUserIdAndCompanyId(staffId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "해당 직원을 찾을 수 없습니다."));
        User target = link.getUser();
        if (target.getRole() != UserRole.STAFF) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "직원 계정만 사업자를 배정할 수 있습니다.");
        }
        return target;
    }

    /** 호출자(ADMIN)가 대상 사업자에 속하는지 — 본인이 속한 회사에만 배정 허용 */
    private void requireAdminOwnsCompany(Long currentUserId, Long targetCompanyId) {
        // Only checks that a link exists between the caller and the target company; the caller's
        // ADMIN role is enforced in the controller, not here.
        if (!userCompanyRepository.existsByUserIdAndCompanyId(currentUserId, targetCompanyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "본인이 속한 사업자에만 배정할 수 있습니다.");
        }
    }

    /** 혼동문자(0/O, 1/l) 제외한 영숫자 10자 임시 비밀번호 — SecureRandom */
    private String generateTempPassword() {
        final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        // A new SecureRandom is made on each call, and nextInt(55) picks each index uniformly from
        // 0 to 54, giving 55^10 possible passwords.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
