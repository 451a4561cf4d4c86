/*
 * Keeps user accounts in step with doctors and their staff, updates doctor records, manages
 * back-office users per vendor and handles password changes. Doctor users are created and updated
 * from doctor details, while staff users get a random id and, when they have an email, an
 * activation link. The OTP, link and logged-in password changes all end in setPassword, which
 * hashes, stamps the change time and saves. Vendor scoping depends on the caller's vendor id,
 * where the literal "ROOT" may name or see any vendor.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.PaginatedResponseEntity;
import com.cyralor.onerx.model.authentication.ChangePasswordRequest;
import com.cyralor.onerx.model.authentication.PasswordResetLinkRequest;
import com.cyralor.onerx.model.authentication.PasswordResetRequest;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.staff.CreateStaffRequest;
import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.user.CreateUserRequest;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.service.component.otp.OTPComponent;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;
import com.cyralor.onerx.service.component.verification.VerificationLinkComponent;
import com.cyralor.onerx.service.constant.OtpEnums;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.entity.otp.OtpVerificationEntity;
import com.cyralor.onerx.service.entity.verification.VerificationLinkEntity;
import com.cyralor.onerx.service.mapper.UserMapper;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

/**
 * The user accounts behind doctors and their staff, and password changes.
 */
@Component
public class UserComponent {

    /**
     * Role names stored on users; the assigned-doctor lookups filter on them, so this one picks
     * the doctor's own login and STAFF_ROLE the doctor's staff.
     */
    static final String DOCTOR_ROLE = "ONE_RX_DOCTOR";

    static final String STAFF_ROLE = "ONE_RX_ASSISTANT";

    @Resource(name = UserRepository.BEAN_NAME)
    private UserRepository userRepository;

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    @Resource(name = UserMapper.BEAN_NAME)
    private UserMapper userMapper;

    @Resource(name = OTPComponent.BEAN_NAME)
    private OTPComponent otpComponent;

    @Resource(name = VerificationLinkComponent.BEAN_NAME)
    private VerificationLinkComponent verificationLinkComponent;

    /**
     * When the doctor id is blank, a fresh UUID becomes the user id, so that user is not keyed by
     * the doctor id.
     */
    public void createUserFromDoctorDetails(final DoctorDetails doctorDetails, final String vendorId) {
        final UserEntity user = userMapper.toUserEntityFromDoctor(doctorDetails);
        // A doctor signs in as the user with the doctor's own id (the dashboard and the doctor searches join on it).
        user.setId(StringUtils.defaultIfBlank(doctorDetails.getDoctorId(), UUID.randomUUID().toString()));
        user.setVendorId(vendorId);
        userRepository.save(user);
    }

    /** Name, email, mobile and the vendor's doctor id follow the doctor record. */
    public void updateUserFromDoctorDetails(final DoctorDetails doctorDetails) {
        // Every user with this assigned doctor and the doctor role is updated; if none match,
        // nothing happens.
        for (final UserEntity user : userRepository.findAllByAssignedDoctorAndRoleName(doctorDetails.getDoctorId(),
                DOCTOR_ROLE)) {
            user.setName(doctorDetails.getFullName());
            user.setEmail(doctorDetails.getEmail());
            user.setMobile(doctorDetails.getPhone());
            // A null remote id keeps the stored vendor uid, while name, email and mobile are
            // overwritten even when the doctor details hold null.
            if (doctorDetails.getRemoteDoctorId() != null) {
                user.setVendorUid(doctorDetails.getRemoteDoctorId());
            }
            userRepository.save(user);
        }
    }

    public UserDetails createStaffFromDoctorDetails(final DoctorDetails doctorDetails,
            final CreateStaffRequest createRequest, final String vendorId) throws UserInputException {
        // The duplicate check runs only for a non-blank email, so staff without an email are never
        // rejected here.
        if (StringUtils.isNotBlank(createRequest.getEmail())
                && userRepository.findByEmail(createRequest.getEmail()).isPresent()) {
            throw new UserInputException("A user with this email already exists");
        }
        final UserEntity user = userMapper.toUserEntityFromDoctorStaff(doctorDetails, createRequest);
        user.setId(UUID.randomUUID().toString());
        // A blank vendor id falls back to the doctor's vendor id.
        user.setVendorId(StringUtils.defaultIfBlank(vendorId, doctorDetails.getVendorId()));
        // Saved before the link is issued, so the link is issued for a stored user.
        userRepository.save(user);
        // The password is random: the staff member sets one through the activation link.
        if (StringUtils.isNotBlank(user.getEmail())) {
            verificationLinkComponent.issueAndSendUserActivationLink(user);
        }
        return userMapper.toUserDetails(user);
    }

    public List<UserDetails> getAllStaffUsersForDoctor(final String doctorId) {
        final List<UserDetails> staff = new ArrayList<>();
        userRepository.findAllByAssignedDoctorAndRoleName(doctorId, STAFF_ROLE)
                .forEach(user -> staff.add(userMapper.toUserDetails(user)));
        return staff;
    }

    public void deleteStaffUserForDoctor(final String doctorId, final String staffId) throws UserInputException {
        // An id that exists but is not staff, or belongs to another doctor, fails exactly like a
        // missing id, so a doctor can only remove their own staff.
        final UserEntity user = userRepository.findById(staffId)
                .filter(u -> STAFF_ROLE.equals(u.getRoleName()) && StringUtils.equals(doctorId, u.getAssignedDoctor()))
                .orElseThrow(() -> new UserInputException("No staff found with id " + staffId + " for this doctor"));
        userRepository.delete(user);
    }

    public void setProfilePicUrl(final String doctorId, final String profilePicUrl) throws ResourceNotFoundException {
        final DoctorEntity doctor = doctorRepository.findById(doctorId)
                .orElseThrow(() -> new ResourceNotFoundException("Doctor not found: " + doctorId));
        doctor.setProfilePic(profilePicUrl);
        // The update time is stamped on every change so the record shows when it was last touched.
        doctor.setUpdatedTimeMillis(System.currentTimeMillis());
        doctorRepository.save(doctor);
    }

    /** Activates or deactivates the doctor as the onboarding system reports. */
    public void updateStatusFromIntegration(final String doctorId, final boolean active) throws ResourceNotFoundException {
        final DoctorEntity doctor = doctorRepository.findById(doctorId)
                .orElseThrow(() -> new ResourceNotFoundException("Doctor not found: " + doctorId));
        doctor.setStatus(active);
        doctor.setUpdatedTimeMillis(System.currentTimeMillis());
        doctorRepository.save(doctor);
    }

    /** Whole days since the user last set a password; 0 when unknown. */
    public int getLastPasswordChangeDays(final String userId) {
        // A missing user or a null timestamp gives an empty Optional and so 0. Example: a change
        // 36 hours ago is 129,600,000 ms, which toDays truncates to 1.
        return userRepository.findById(userId).map(UserEntity::getLastPasswordChangeTimeMillis)
                .map(millis -> (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis))
                .orElse(0);
    }

    public void changePasswordWithOtp(final PasswordResetRequest request) throws UserInputException, SystemException {
        final String username = StringUtils.trimToEmpty(request.getUsername());
        // The username is looked up as an email first, and only when that finds nothing as a
        // mobile number; the inner Optional wrapping lets orElseGet return the mobile lookup's
        // Optional.
        final UserEntity user = userRepository.findByEmail(username)
                .map(java.util.Optional::of).orElseGet(() -> userRepository.findByMobile(username))
                .orElseThrow(() -> new UserInputException("Invalid forgot password request"));
        // The password policy is checked before the OTP, so a weak password fails without touching
        // the OTP.
        OneRxUtil.validatePassword(StringUtils.defaultString(request.getPassword())); // it takes no null
        // The OTP is verified before the password is set and marked verified only after the save,
        // so a failing verification leaves the password unchanged.
        final OtpVerificationEntity otp = otpComponent.verifyOtp(user.getId(), OtpEnums.EMAIL_PASSWORD_RESET,
                OtpPurpose.PASSWORD_RESET, request.getOtp().trim());
        setPassword(user, request.getPassword());
        otpComponent.markOtpVerified(otp);
    }

    /** Sets the password through a reset or an activation link; the link is used up. */
    public void changePasswordWithLink(final PasswordResetLinkRequest request) throws UserInputException, SystemException {
        // A blank password is rejected here before the policy check and before the token is looked
        // at.
        if (StringUtils.isBlank(request.getPassword())) {
            throw new UserInputException("Invalid password");
        }
        OneRxUtil.validatePassword(request.getPassword());
        final VerificationLinkEntity link = verificationLinkComponent.validateToken(request.getToken(), null);
        final UserEntity user = userRepository.findById(link.getUserId())
                .orElseThrow(() -> new UserInputException("Invalid link"));
        setPassword(user, request.getPassword());
        // The link is consumed only after the password is saved, so it cannot be spent without the
        // password taking effect.
        verificationLinkComponent.markConsumed(link);
    }

    /**
     * A back-office user of a vendor (a ROOT caller names the vendor, anyone else creates users of
     * their own vendor). The role must exist; email and mobile are unique.
     */
    public UserDetails createUser(final CreateUserRequest request, final String callerVendorId) throws UserInputException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        if (StringUtils.isAnyBlank(request.getName(), request.getEmail(), request.getMobile(), request.getRoleName())) {
            throw new UserInputException("Name, email, mobile and role are required");
        }
        OneRxUtil.validatePassword(StringUtils.defaultString(request.getPassword())); // it takes no null
        // Any non-ROOT caller always gets its own vendor. Example: caller "V1" asking for "V2"
        // stores "V1", and ROOT with a blank vendor stores "ROOT".
        if (!"ROOT".equals(callerVendorId) || StringUtils.isBlank(request.getVendorId())) {
            request.setVendorId(callerVendorId);
        }
        // Uniqueness is checked on trimmed values, and the request is then set to those same
        // trimmed values so what is stored matches what was checked.
        if (userRepository.findByEmail(request.getEmail().trim()).isPresent()
                || userRepository.findByMobile(request.getMobile().trim()).isPresent()) {
            throw new UserInputException("A user with this email or mobile already exists");
        }
        request.setEmail(request.getEmail().trim());
        request.setMobile(request.getMobile().trim());
        final UserEntity user = userMapper.toUserEntity(request);
        user.setId(UUID.randomUUID().toString());
        userRepository.save(user);
        return userMapper.toUserDetails(user);
    }

    /** A page of the vendor's users (all vendors' for ROOT), matching the search text in name, email or mobile. */
    public PaginatedResponseEntity<UserDetails> searchUsers(final DataTableSearchRequest request, final String callerVendorId)
            throws UserInputException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // A limit of 0 or less, or a negative offset, is rejected before any query runs.
        if (request.getLimit() <= 0 || request.getOffset() < 0) {
            throw new UserInputException("Invalid limit or offset");
        }
        // A ROOT caller with a blank vendor id gets no vendor filter below, so all vendors are
        // searched.
        final String vendorId = "ROOT".equals(callerVendorId) ? request.getVendorId() : callerVendorId;
        final String text = StringUtils.trimToNull(request.getSearchText());
        final Specification<UserEntity> spec = (root, query, cb) -> {
            final List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotBlank(vendorId)) {
                predicates.add(cb.equal(root.get("vendorId"), vendorId));
            }
            if (text != null) {
                // Name and email are lower-cased on both sides for a case-insensitive match, while
                // mobile is compared as typed. Example: "Ann" becomes "%ann%".
                final String like = "%" + text.toLowerCase() + "%";
                predicates.add(cb.or(cb.like(cb.lower(root.get("name")), like), cb.like(cb.lower(root.get("email")), like),
                        cb.like(root.get("mobile"), like)));
            }
            // With no predicates the conjunction matches every row.
            return cb.and(predicates.toArray(new Predicate[0]));
        };
        // Rows come newest first by creation time, from the given offset up to the limit.
        final Page<UserEntity> page = userRepository.findAll(spec, new OffsetBasedPageRequest(request.getOffset(), request.getLimit(),
                Sort.by(Sort.Direction.DESC, "createdTimeMillis")));
        final List<UserDetails> items = new ArrayList<>();
        page.forEach(user -> items.add(userMapper.toUserDetails(user)));
        final PaginatedResponseEntity<UserDetails> result = new PaginatedResponseEntity<>();
        result.setItems(items);
        // The total counts all matches, not just the rows on this page, so the caller can page
        // through them.
        result.setTotal(page.getTotalElements());
        return result;
    }

    public UserDetails getUser(final String userId, final String callerVendorId) throws ResourceNotFoundException {
        // A user of another vendor is reported as not found, the same as a missing id; a null id
        // is looked up as an empty string.
        return userRepository.findById(StringUtils.defaultString(userId))
                .filter(u -> "ROOT".equals(callerVendorId) || StringUtils.equals(callerVendorId, u.getVendorId()))
                .map(userMapper::toUserDetails).orElseThrow(() -> new ResourceNotFoundException("User not found: " + userId));
    }

    /** The logged-in user's own password: the old one must match and the new one be confirmed. */
    public void changePassword(final String userId, final ChangePasswordRequest request) throws UserInputException {
        if (request == null || StringUtils.isAnyBlank(request.getOldPassword(), request.getNewPassword())) {
            throw new UserInputException("Old and new password are required");
        }
        // A null confirm password never equals the new one, so it is rejected here.
        if (!request.getNewPassword().equals(request.getConfirmPassword())) {
            throw new UserInputException("New password and confirm password do not match");
        }
        final UserEntity user = userRepository.findById(StringUtils.defaultString(userId))
                .orElseThrow(() -> new UserInputException("Invalid user"));
        // The old password is checked before the sameness and policy checks, so a wrong old
        // password is reported first.
        if (!AesUtil.passwordMatches(request.getOldPassword(), user.getPassword())) {
            throw new UserInputException("Old password is incorrect");
        }
        // This is an exact string comparison, so a new password differing only in case is allowed.
        if (request.getOldPassword().equals(request.getNewPassword())) {
            throw new UserInputException("New password must differ from the old one");
        }
        OneRxUtil.validatePassword(request.getNewPassword());
        setPassword(user, request.getNewPassword());
    }

    /**
     * Shared by every password change: the hash replaces the stored password, and the timestamp
     * feeds getLastPasswordChangeDays.
     */
    private void setPassword(final UserEntity user, final String password) {
        user.setPassword(AesUtil.hashPassword(password));
        user.setLastPasswordChangeTimeMillis(System.currentTimeMillis());
        userRepository.save(user);
    }
}
