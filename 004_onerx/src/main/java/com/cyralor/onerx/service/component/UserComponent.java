package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.authentication.PasswordResetLinkRequest;
import com.cyralor.onerx.model.authentication.PasswordResetRequest;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.staff.CreateStaffRequest;
import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.service.component.otp.OTPComponent;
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

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * The user accounts behind doctors and their staff, and password changes.
 */
@Component
public class UserComponent {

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

    public void createUserFromDoctorDetails(final DoctorDetails doctorDetails, final String vendorId) {
        final UserEntity user = userMapper.toUserEntityFromDoctor(doctorDetails);
        user.setId(UUID.randomUUID().toString());
        user.setVendorId(vendorId);
        userRepository.save(user);
    }

    /** Name, email, mobile and the vendor's doctor id follow the doctor record. */
    public void updateUserFromDoctorDetails(final DoctorDetails doctorDetails) {
        for (final UserEntity user : userRepository.findAllByAssignedDoctorAndRoleName(doctorDetails.getDoctorId(),
                DOCTOR_ROLE)) {
            user.setName(doctorDetails.getFullName());
            user.setEmail(doctorDetails.getEmail());
            user.setMobile(doctorDetails.getPhone());
            if (doctorDetails.getRemoteDoctorId() != null) {
                user.setVendorUid(doctorDetails.getRemoteDoctorId());
            }
            userRepository.save(user);
        }
    }

    public UserDetails createStaffFromDoctorDetails(final DoctorDetails doctorDetails,
            final CreateStaffRequest createRequest, final String vendorId) throws UserInputException {
        if (StringUtils.isNotBlank(createRequest.getEmail())
                && userRepository.findByEmail(createRequest.getEmail()).isPresent()) {
            throw new UserInputException("A user with this email already exists");
        }
        final UserEntity user = userMapper.toUserEntityFromDoctorStaff(doctorDetails, createRequest);
        user.setId(UUID.randomUUID().toString());
        user.setVendorId(StringUtils.defaultIfBlank(vendorId, doctorDetails.getVendorId()));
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
        final UserEntity user = userRepository.findById(staffId)
                .filter(u -> STAFF_ROLE.equals(u.getRoleName()) && StringUtils.equals(doctorId, u.getAssignedDoctor()))
                .orElseThrow(() -> new UserInputException("No staff found with id " + staffId + " for this doctor"));
        userRepository.delete(user);
    }

    public void setProfilePicUrl(final String doctorId, final String profilePicUrl) throws ResourceNotFoundException {
        final DoctorEntity doctor = doctorRepository.findById(doctorId)
                .orElseThrow(() -> new ResourceNotFoundException("Doctor not found: " + doctorId));
        doctor.setProfilePic(profilePicUrl);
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
        return userRepository.findById(userId).map(UserEntity::getLastPasswordChangeTimeMillis)
                .map(millis -> (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis))
                .orElse(0);
    }

    public void changePasswordWithOtp(final PasswordResetRequest request) throws UserInputException, SystemException {
        final String username = StringUtils.trimToEmpty(request.getUsername());
        final UserEntity user = userRepository.findByEmail(username)
                .map(java.util.Optional::of).orElseGet(() -> userRepository.findByMobile(username))
                .orElseThrow(() -> new UserInputException("Invalid forgot password request"));
        OneRxUtil.validatePassword(request.getPassword());
        final OtpVerificationEntity otp = otpComponent.verifyOtp(user.getId(), OtpEnums.EMAIL_PASSWORD_RESET,
                OtpPurpose.PASSWORD_RESET, request.getOtp().trim());
        setPassword(user, request.getPassword());
        otpComponent.markOtpVerified(otp);
    }

    /** Sets the password through a reset or an activation link; the link is used up. */
    public void changePasswordWithLink(final PasswordResetLinkRequest request) throws UserInputException, SystemException {
        if (StringUtils.isBlank(request.getPassword())) {
            throw new UserInputException("Invalid password");
        }
        OneRxUtil.validatePassword(request.getPassword());
        final VerificationLinkEntity link = verificationLinkComponent.validateToken(request.getToken(), null);
        final UserEntity user = userRepository.findById(link.getUserId())
                .orElseThrow(() -> new UserInputException("Invalid link"));
        setPassword(user, request.getPassword());
        verificationLinkComponent.markConsumed(link);
    }

    private void setPassword(final UserEntity user, final String password) {
        user.setPassword(AesUtil.encrypt(password));
        user.setLastPasswordChangeTimeMillis(System.currentTimeMillis());
        userRepository.save(user);
    }
}
