/*
 * Manages doctor records and their live availability. It creates and updates doctors from both the
 * portal and an integration channel, bulk-updates rows that share an onboarding code, registers
 * calling-agent credentials, and moves doctors between active, away and offline states. Doctor
 * writes go to the doctor repository and are mirrored into the user record through userComponent.
 * Availability lives in a separate active-status row looked up by doctor id, and the assignment
 * pool held by assignmentComponent is kept in step with it. Portal handlers sanitise, then
 * validate, then check authorization before any database write, and language codes are normalised
 * by doctorLanguageComponent and stored as one joined string.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.doctor.AppointmentSlotDurationRequest;
import com.cyralor.onerx.model.doctor.AvailabilityRequest;
import com.cyralor.onerx.model.doctor.AvailableDoctorSearchResponse;
import com.cyralor.onerx.model.doctor.CreateDoctorRequest;
import com.cyralor.onerx.model.doctor.DoctorActivityAuditResponseEntity;
import com.cyralor.onerx.model.doctor.DoctorBankDetails;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.DoctorSearchResponseEntity;
import com.cyralor.onerx.model.doctor.DoctorSessionState;
import com.cyralor.onerx.model.doctor.IntegrationCreateDoctorRequest;
import com.cyralor.onerx.model.doctor.IntegrationUpdateDoctorRequest;
import com.cyralor.onerx.model.doctor.SearchActivityRequest;
import com.cyralor.onerx.model.doctor.SearchAvailabilityRequest;
import com.cyralor.onerx.model.doctor.SearchAvailabilityResponse;
import com.cyralor.onerx.model.doctor.UpdateDoctorRequest;
import com.cyralor.onerx.model.doctor.staff.CreateStaffRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.SearchDoctorRequest;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.model.vendor.SipAgentStatusResponse;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.model.vendor.VendorDoctorMapResponseEntity;
import com.cyralor.onerx.service.component.verification.VerificationLinkComponent;
import com.cyralor.onerx.service.constant.LanguageRoutingMode;
import com.cyralor.onerx.service.constant.NotificationType;
import com.cyralor.onerx.service.constant.OnetimeEnum;
import com.cyralor.onerx.service.entity.DoctorActiveStatusEntity;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.mapper.DoctorMapper;
import com.cyralor.onerx.service.pojo.OneTimeList;
import com.cyralor.onerx.service.pojo.VoitekkAgentRegisterRequest;
import com.cyralor.onerx.service.pojo.VoitekkCreateAgentResponseData;
import com.cyralor.onerx.service.repository.DoctorActivityRepository;
import com.cyralor.onerx.service.repository.DoctorPrescriptionConfigRepository;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.notification.VoitekkRepository;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.DoctorBankDetailsFormat;
import com.cyralor.onerx.service.util.LanguageNormalizer;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * getUserId, getVendorId, checkAuthorizationContext and the email, phone, limit/offset and
 * order-by validators are not declared here; they are inherited through UserContext.
 */
@Component(DoctorComponent.BEAN_NAME)
public class DoctorComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(DoctorComponent.class);

    public static final String BEAN_NAME = "doctorComponent";
    /**
     * Allows only digits and hyphens: 12-3456 passes and 12A4 fails. The star also matches an
     * empty string, so blank ids are screened out before this pattern is applied.
     */
    public static final String HPR_ID_REGEX = "^[0-9-]*$";

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    @Resource(name = "userComponent")
    private UserComponent userComponent;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Resource(name = "doctorMapper")
    private DoctorMapper doctorMapper;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    /**
     * Holds the active-status rows. Per this class's own comments, action A means available, AW
     * means on a break, and no row means offline.
     */
    @Resource(name = "doctorActivityRepository")
    private DoctorActivityRepository doctorActivityRepository;

    /**
     * Serves vendor details and the admin-managed option lists. getVendor is also called in places
     * only so that an unknown vendor throws.
     */
    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "assignmentComponent")
    private AssignmentComponent assignmentComponent;

    @Resource(name = "fileStorageComponent")
    private FileStorageComponent fileStorageComponent;

    @Resource(name = "verificationLinkComponent")
    private VerificationLinkComponent verificationLinkComponent;

    @Resource(name = "wsService")
    private WSService wsService;

    @Resource(name = "userRepository")
    private UserRepository userRepository;

    @Resource(name = "voitekkRepository")
    private VoitekkRepository voitekkRepository;

    @Resource(name = "doctorPrescriptionConfigRepository")
    private DoctorPrescriptionConfigRepository doctorPrescriptionConfigRepository;

    @Resource(name = "doctorLanguageComponent")
    private DoctorLanguageComponent doctorLanguageComponent;

    /**
     * Written as updateBy on rows changed by the bank-details bulk update, in place of a user id.
     */
    private static final String INTEGRATION_CHANNEL = "doctor-onboarding-integration";

    /**
     * {@code true} if this doctor has an uploaded signature; a missing signature blocks going available.
     */
    public boolean hasSignature(final String doctorId) {
        // Returns false when no prescription config row exists or when its signature is null,
        // empty or whitespace.
        return doctorPrescriptionConfigRepository.findByDoctorId(doctorId)
                .map(config -> StringUtils.isNotBlank(config.getSignature())).orElse(false);
    }

    /**
     * Steps run in a fixed order: trim names, validate fields, check education and speciality
     * against the admin lists in create mode, validate languages, check the caller may act for the
     * vendor, reject duplicates, then optionally register a calling agent. Each check throws
     * before anything is written, because the only write happens in createDoctorInDb. The
     * duplicate check uses the caller's context vendor rather than the vendor in the request.
     */
    @Transactional
    public DoctorDetails createNewDoctor(final CreateDoctorRequest createRequest)
        throws UserInputException, SystemException, ForbiddenAccessException {
        sanitizeDoctorRequestData(createRequest);
        validateDoctorRequestData(createRequest);
        validateEducationAndSpecialization(createRequest, null);
        doctorLanguageComponent.validateAndNormalise(createRequest.getSupportedLanguages());
        checkAuthorizationContext(createRequest.getFirstName(), createRequest.getVendorId());
        checkIfDoctorExistsInDb(createRequest, getVendorId());
        VendorDetails vd = onerxCacheManager.getVendor(createRequest.getVendorId());
        // If the vendor is null or has SIP calling off, agent registration is skipped. A null
        // response from createPslAgent also lets creation continue, just with no agent credentials
        // copied onto the request.
        if (vd != null && vd.isSipCallingEnabled()) {
            VoitekkCreateAgentResponseData pslData = createPslAgent(createRequest.getFirstName(),
                createRequest.getLastName());
            if (pslData != null) {
                createRequest.setAgentId(pslData.getAgentId());
                createRequest.setAgentUsername(pslData.getUsername());
                createRequest.setAgentPassword(pslData.getPassword());
            }
        }
        return createDoctorInDb(createRequest);
    }

    /**
     * The caller supplies the doctor id, signature URL, onboarding doctor id and creator, and all
     * four are mandatory. Unlike createNewDoctor, the id is not a random UUID, and the duplicate
     * check uses the vendor named in the request body.
     */
    @Transactional
    public DoctorDetails createDoctorFromIntegration(final IntegrationCreateDoctorRequest createRequest)
        throws UserInputException, SystemException, ForbiddenAccessException {
        sanitizeDoctorRequestData(createRequest);
        validateDoctorRequestData(createRequest);
        if (StringUtils.isBlank(createRequest.getDoctorId())) {
            throw new UserInputException("doctorId cannot be blank");
        }
        if (StringUtils.isBlank(createRequest.getSignatureUrl())) {
            throw new UserInputException("signatureUrl cannot be blank");
        }
        if (StringUtils.isBlank(createRequest.getOnboardDoctorId())) {
            throw new UserInputException("Onboard Doctor Id cannot be blank");
        }

        if (StringUtils.isBlank(createRequest.getCreatedBy())) {
            throw new UserInputException("createdBy cannot be blank");
        }
        // The normalised codes are joined into one string here and passed down, so
        // createIntegrationDoctorInDb does not normalise them again.
        final List<String> languageCodes =
            doctorLanguageComponent.validateAndNormalise(createRequest.getSupportedLanguages());
        checkIfDoctorExistsInDb(createRequest, createRequest.getVendorId());
        return createIntegrationDoctorInDb(createRequest, OneRxUtil.getJoinedString(languageCodes));
    }

    /**
     * Saves the doctor, creates the matching user, then applies the profile picture and sends the
     * activation link. The last two swallow their own failures, so only mapping, the save or user
     * creation can make this throw, and any such exception is logged with id and email and
     * replaced by a generic SystemException.
     */
    private DoctorDetails createIntegrationDoctorInDb(final IntegrationCreateDoctorRequest createRequest,
        final String supportedLanguageCodes) throws SystemException {
        log.info("Processing integration create doctor. (doctorId={}, email={})", createRequest.getDoctorId(),
            createRequest.getEmail());
        try {
            final DoctorEntity entity = doctorMapper.toDoctorEntity(createRequest);
            entity.setId(createRequest.getDoctorId());
            entity.setVendorId(createRequest.getVendorId());
            entity.setCreateBy(createRequest.getCreatedBy());
            entity.setOnboardDoctorId(createRequest.getOnboardDoctorId());
            // Keeps the creation millis the integration sends, so a record made upstream earlier
            // retains its original time. A null value falls back to now.
            entity.setCreatedTimeMillis(
                createRequest.getCreatedTimeMillis() != null ? createRequest.getCreatedTimeMillis()
                    : System.currentTimeMillis());
            entity.getPrescriptionConfig().setSignature(createRequest.getSignatureUrl());
            entity.setKycPhotoUrl(createRequest.getKycPhotoUrl());
            entity.setSupportedLanguageCodes(supportedLanguageCodes);
            doctorRepository.save(entity);
            final DoctorDetails doctorDetails = doctorMapper.toDoctorDetails(entity);
            // The user record is built from details mapped after the save, so it sees the same
            // values that were stored on the doctor row.
            userComponent.createUserFromDoctorDetails(doctorDetails, createRequest.getVendorId());
            applyProfilePicFromUrl(createRequest.getProfilePicUrl(), doctorDetails);
            sendActivationLinkForIntegrationDoctor(doctorDetails);
            return doctorDetails;
        } catch (Exception e) {
            log.error("Error while creating integration doctor in RDS. (doctorId={}, email={})",
                createRequest.getDoctorId(), createRequest.getEmail(), e);
            throw new SystemException("Error while creating doctor.");
        }
    }

    /**
     * Looks the user up under the doctor's id. A missing user or a failed send is only logged, so
     * creation of the doctor still succeeds.
     */
    private void sendActivationLinkForIntegrationDoctor(final DoctorDetails doctorDetails) {
        final UserEntity user = userRepository.findById(doctorDetails.getDoctorId()).orElse(null);
        if (user == null) {
            log.error("Skipping activation link: user not found post-create. (doctorId={})",
                doctorDetails.getDoctorId());
            return;
        }
        try {
            verificationLinkComponent.issueAndSendUserActivationLink(user);
        } catch (Exception e) {
            log.error("Failed to send activation link for integration doctor. (doctorId={})",
                doctorDetails.getDoctorId(), e);
        }
    }

    /**
     * Phone and language validation run before the lookup, so a bad value is reported even for an
     * unknown doctor. A missing doctor raises ResourceNotFoundException outside the try block, so
     * it is not turned into a SystemException.
     */
    @Transactional
    public DoctorDetails updateDoctorFromIntegration(final String doctorId,
        final IntegrationUpdateDoctorRequest updateRequest) throws UserInputException, SystemException {
        if (StringUtils.isBlank(doctorId)) {
            throw new UserInputException("doctorId cannot be blank");
        }
        if (updateRequest == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        if (StringUtils.isNotBlank(updateRequest.getPhone())) {
            validatePhoneNumber(updateRequest.getPhone());
        }
        final List<String> languageCodes =
            doctorLanguageComponent.validateAndNormalise(updateRequest.getSupportedLanguages());
        final DoctorEntity entity = doctorRepository.findById(doctorId).orElse(null);
        if (entity == null) {
            throw new ResourceNotFoundException("Doctor with Id:" + doctorId + " not present.");
        }

        log.info("Processing integration update doctor. (doctorId={})", doctorId);
        // A null result means the request carried no language change. Otherwise the joined codes
        // are stored and, if the doctor has an onboarding code, also handed to
        // doctorLanguageComponent.applyToOnboardingCode.
        if (languageCodes != null) {
            entity.setSupportedLanguageCodes(OneRxUtil.getJoinedString(languageCodes));
            if (StringUtils.isNotBlank(entity.getOnboardDoctorId())) {
                doctorLanguageComponent.applyToOnboardingCode(entity.getOnboardDoctorId(), languageCodes);
            }
        }
        try {
            applyIntegrationUpdate(entity, updateRequest);
            // updatedBy is optional. A blank value keeps the previous updater rather than clearing
            // it.
            entity.setUpdateBy(
                StringUtils.isNotBlank(updateRequest.getUpdatedBy()) ? updateRequest.getUpdatedBy()
                    : entity.getUpdateBy());
            entity.setUpdatedTimeMillis(System.currentTimeMillis());
            doctorRepository.save(entity);
            final DoctorDetails doctorDetails = doctorMapper.toDoctorDetails(entity);
            userComponent.updateUserFromDoctorDetails(doctorDetails);
            applyProfilePicFromUrl(updateRequest.getProfilePicUrl(), doctorDetails);
            return doctorDetails;
        } catch (UserInputException e) {
            throw e;
        } catch (Exception e) {
            log.error("Error while updating integration doctor in RDS. (doctorId={})", doctorId, e);
            throw new SystemException("Error while updating doctor.");
        }
    }

    /**
     * A blank URL does nothing. The returned details get the URL only after userComponent accepted
     * it; a failure is logged, not thrown, and leaves the details unchanged.
     */
    private void applyProfilePicFromUrl(final String profilePicUrl, final DoctorDetails doctorDetails) {
        if (StringUtils.isBlank(profilePicUrl)) {
            return;
        }
        try {
            userComponent.setProfilePicUrl(doctorDetails.getDoctorId(), profilePicUrl);
            doctorDetails.setProfilePicUrl(profilePicUrl);
        } catch (Exception e) {
            log.error("Failed to apply profile pic url for doctor. (doctorId={})",
                doctorDetails.getDoctorId(), e);
        }
    }

    /**
     * Updates profile pic for every doctor linked to the provided onboarding doctor code.
     * Looks up doctors via {@code onboard_doctor_id}.
     *
     * @return number of doctor rows that had their profile pic updated
     */
    public int updateProfilePicByDoctorCode(final String doctorCode, final String profilePicUrl)
        throws UserInputException {
        if (StringUtils.isBlank(doctorCode)) {
            throw new UserInputException("doctorCode cannot be blank");
        }
        if (StringUtils.isBlank(profilePicUrl)) {
            throw new UserInputException("profilePicUrl cannot be blank");
        }
        final List<DoctorEntity> doctors = doctorRepository.findAllByOnboardDoctorId(doctorCode);
        if (doctors.isEmpty()) {
            throw new ResourceNotFoundException("No doctors found for doctorCode: " + doctorCode);
        }
        // Each doctor is updated independently, with no transaction around the loop. A failure is
        // logged and skipped: three linked doctors with one failure return 2, and the other two
        // keep the new picture.
        int updated = 0;
        for (final DoctorEntity doctor : doctors) {
            try {
                userComponent.setProfilePicUrl(doctor.getId(), profilePicUrl);
                updated++;
            } catch (Exception e) {
                log.error("Failed to update profile pic for doctor. (doctorId={}, doctorCode={})",
                    doctor.getId(), doctorCode, e);
            }
        }
        return updated;
    }

    /**
     * Stores the given bank details, encrypted, on every doctor row linked to the onboarding code.
     * Validates the format first, then writes in a single transaction. Returns the doctor count.
     */
    @Transactional(rollbackFor = Exception.class)
    public int updateBankDetailsByDoctorCode(final String doctorCode, final DoctorBankDetails details)
        throws UserInputException, ResourceNotFoundException, SystemException {
        // A blank code is rejected before the details are validated or encrypted.
        if (StringUtils.isBlank(doctorCode)) {
            throw new UserInputException("doctorCode cannot be blank");
        }
        DoctorBankDetailsFormat.validate(details);
        // encrypt up front so a failure stops before anything is written
        final String encoded = AesUtil.encrypt(
            DoctorBankDetailsFormat.encode(details));
        // A null result from AesUtil.encrypt is taken as failure and stops the call before any
        // lookup or write.
        if (null == encoded) {
            throw new SystemException("Bank details could not be encrypted, so nothing was stored.");
        }
        final List<DoctorEntity> doctors = doctorRepository.findAllByOnboardDoctorId(doctorCode);
        if (doctors.isEmpty()) {
            throw new ResourceNotFoundException("No doctors found for doctorCode: " + doctorCode);
        }
        // One timestamp is shared by every row so they record the same update instant. Each row
        // receives the identical ciphertext.
        final long now = System.currentTimeMillis();
        for (final DoctorEntity doctor : doctors) {
            doctor.setBankDetails(encoded);
            doctor.setUpdateBy(INTEGRATION_CHANNEL);
            doctor.setUpdatedTimeMillis(now);
        }
        // All rows are written in one saveAll inside the transaction. rollbackFor =
        // Exception.class makes checked exceptions roll back as well.
        doctorRepository.saveAll(doctors);
        log.info("Doctor bank details written. (doctorCode={}, rows={})", doctorCode, doctors.size());
        return doctors.size();
    }

    /**
     * Uses patch semantics: a field is copied only when present (a non-blank string or a non-null
     * year), so this path can set values but cannot clear one. Checks happen while mutating, so an
     * invalid year or a missing prescription config throws after earlier fields were already
     * copied onto the entity.
     */
    private void applyIntegrationUpdate(final DoctorEntity entity,
        final IntegrationUpdateDoctorRequest req) throws UserInputException {
        if (StringUtils.isNotBlank(req.getPhone())) {
            entity.setPhone(req.getPhone());
        }
        if (StringUtils.isNotBlank(req.getSpeciality())) {
            entity.setSpeciality(req.getSpeciality());
        }
        if (StringUtils.isNotBlank(req.getEducation())) {
            entity.setEducation(req.getEducation());
        }
        if (StringUtils.isNotBlank(req.getVendorId())) {
            entity.setVendorId(req.getVendorId());
        }
        if (StringUtils.isNotBlank(req.getEmploymentType())) {
            entity.setEmploymentType(req.getEmploymentType());
        }
        if (req.getExperienceSinceYear() != null) {
            validateExperienceSinceYear(req.getExperienceSinceYear());
            entity.setExperienceSinceYear(req.getExperienceSinceYear());
        }
        if (StringUtils.isNotBlank(req.getJoiningDate())) {
            // Both dates use the dd-MMM-yyyy pattern (two-digit day, three-letter month,
            // four-digit year) and are stored as epoch millis by DateTimeUtility.
            entity.setJoiningDateMillis(DateTimeUtility
                .milliSecsFromDateString(req.getJoiningDate(), "dd-MMM-yyyy"));
        }
        if (StringUtils.isNotBlank(req.getLastWorkingDay())) {
            entity.setLastWorkingDayMillis(DateTimeUtility
                .milliSecsFromDateString(req.getLastWorkingDay(), "dd-MMM-yyyy"));
        }
        if (StringUtils.isNotBlank(req.getSignatureUrl())) {
            // The signature is stored on the prescription config. A doctor without a config is
            // reported as an input error, and no config is created here.
            if (entity.getPrescriptionConfig() == null) {
                throw new UserInputException(
                    "Prescription config missing for doctorId:" + entity.getId());
            }
            entity.getPrescriptionConfig().setSignature(req.getSignatureUrl());
        }
        if (StringUtils.isNotBlank(req.getKycPhotoUrl())) {
            entity.setKycPhotoUrl(req.getKycPhotoUrl());
        }
    }

    /**
     * Unlike the profile-picture bulk update, all rows are saved together in one saveAll. A save
     * failure is logged and reported as 0 updated rather than thrown, while blank inputs and an
     * unknown code still throw.
     */
    public int updateKycPhotoByDoctorCode(final String doctorCode, final String kycPhotoUrl)
        throws UserInputException {
        if (StringUtils.isBlank(doctorCode)) {
            throw new UserInputException("doctorCode cannot be blank");
        }
        if (StringUtils.isBlank(kycPhotoUrl)) {
            throw new UserInputException("kycPhotoUrl cannot be blank");
        }
        final List<DoctorEntity> doctors = doctorRepository.findAllByOnboardDoctorId(doctorCode);
        if (doctors.isEmpty()) {
            throw new ResourceNotFoundException("No doctors found for doctorCode: " + doctorCode);
        }
        try {
            for (final DoctorEntity doctor : doctors) {
                doctor.setKycPhotoUrl(kycPhotoUrl);
            }
            doctorRepository.saveAll(doctors);
        } catch (Exception e) {
            log.error("Failed to update KYC photo for doctors. (doctorCode={})", doctorCode, e);
            return 0;
        }
        return doctors.size();
    }

    /**
     * Fetches a fresh auth token on every call and registers an agent under the given names. The
     * response may be null, and callers handle that differently: createNewDoctor continues without
     * credentials, while registerSipAgent throws.
     */
    private VoitekkCreateAgentResponseData createPslAgent(String firstName, String lastName) {
        String authToken = voitekkRepository.generateToken();
        VoitekkAgentRegisterRequest voitekkAgentRegisterRequest = VoitekkAgentRegisterRequest.builder()
            .firstName(firstName)
            .lastName(lastName)
            .build();
        return voitekkRepository.registerAgent(voitekkAgentRegisterRequest, authToken);
    }

    /**
     * Registers a SIP agent for the doctor if they don't already have one. Best-effort and silent:
     * a failure must never block a login, and the doctor can try the manual option if it happens.
     */
    @Transactional
    public void ensureSipAgentRegistered(final String doctorId) {
        // A null id, an unknown doctor, or an existing username-and-password pair all return
        // quietly. Once credentials are stored, later logins do nothing here.
        if (doctorId == null) {
            return;
        }
        final DoctorEntity entity = doctorRepository.findById(doctorId).orElse(null);
        if (entity == null || hasSipAgentCredentials(entity)) {
            return;
        }
        // Any failure is logged only, including the SystemException for a null or incomplete
        // response.
        try {
            registerSipAgent(entity);
        } catch (Exception e) { // NOSONAR — background, best-effort; never break the login flow
            log.error("Failed to register VoiTekk agent for doctor {} on login", doctorId, e);
        }
    }

    /**
     * Manually registers a SIP agent for a doctor. Rejects the call if
     * the doctor already has credentials, so it can't overwrite a live one.
     */
    @Transactional
    public void generateSipAgent(final String doctorId)
        throws ForbiddenAccessException, UserInputException, SystemException {
        // The doctor's existence is checked first, then authorization against the doctor's stored
        // vendor, then duplicates. An unauthorised caller therefore gets the access error rather
        // than the duplicate message.
        final DoctorEntity entity = doctorRepository.findById(doctorId).orElse(null);
        if (entity == null) {
            throw new ResourceNotFoundException("Doctor not found");
        }
        checkAuthorizationContext(doctorId, entity.getVendorId());
        if (hasSipAgentCredentials(entity)) {
            throw new UserInputException("SIP agent already exists for this doctor.");
        }
        log.info("SIP agent generation requested by user {} for doctor {}", getUserId(), doctorId);
        registerSipAgent(entity);
    }

    /**
     * Both username and password must be non-blank, and the agent id is not considered. A row with
     * only a username counts as missing, and registering again replaces that username.
     */
    private boolean hasSipAgentCredentials(final DoctorEntity entity) {
        return StringUtils.isNotBlank(entity.getAgentUsername())
            && StringUtils.isNotBlank(entity.getAgentPassword());
    }

    /** Registers a VoiTekk agent for the doctor and persists the credentials. Shared by the login self-heal and manual generation. */
    private void registerSipAgent(final DoctorEntity entity) throws SystemException {
        final VoitekkCreateAgentResponseData pslData = createPslAgent(entity.getFirstName(),
            entity.getLastName());
        // The response must carry both a username and a password, matching hasSipAgentCredentials.
        // The agent id is stored as given, even if blank.
        if (pslData == null || StringUtils.isBlank(pslData.getUsername())
            || StringUtils.isBlank(pslData.getPassword())) {
            throw new SystemException("Could not register SIP agent. Please try again.");
        }
        entity.setAgentId(pslData.getAgentId());
        entity.setAgentUsername(pslData.getUsername());
        entity.setAgentPassword(pslData.getPassword());
        doctorRepository.save(entity);
        log.info("Registered VoiTekk agent {} for doctor {}", pslData.getAgentId(), entity.getId());
    }

    /** Reports how many of a vendor's active doctors have SIP credentials and lists those who don't. */
    public SipAgentStatusResponse getSipAgentStatus(final String vendorId) throws ForbiddenAccessException {
        // Only doctors whose status is TRUE are counted; a null or false status excludes the
        // doctor from every total.
        checkAuthorizationContext(vendorId, vendorId);
        final List<DoctorEntity> doctors = doctorRepository.findAllByVendorId(vendorId).stream()
            .filter(d -> BooleanUtils.isTrue(d.getStatus()))
            .collect(Collectors.toList());
        // The display name is first and last name joined and trimmed, with nulls treated as empty.
        // A doctor with no last name shows just the first name, with no trailing space.
        final List<AutoSuggest> missing = doctors.stream()
            .filter(d -> !hasSipAgentCredentials(d))
            .map(d -> new AutoSuggest(
                StringUtils.trim(StringUtils.defaultString(d.getFirstName()) + " "
                    + StringUtils.defaultString(d.getLastName())), d.getId()))
            .collect(Collectors.toList());
        // The registered count is derived: 10 active doctors with 3 missing gives 7 registered and
        // 3 missing.
        return SipAgentStatusResponse.builder()
            .totalDoctors(doctors.size())
            .registeredCount(doctors.size() - missing.size())
            .missingCount(missing.size())
            .missingDoctors(missing)
            .build();
    }

    /**
     * Runs the same sanitise-then-validate sequence as creation. It then checks that the doctor
     * exists and that the caller may act for the vendor stored on the doctor row, not only for the
     * vendor in the request.
     */
    @Transactional
    public DoctorDetails updateDoctorDetails(final String doctorId, final UpdateDoctorRequest updateRequest)
        throws UserInputException, ForbiddenAccessException, SystemException {
        sanitizeDoctorRequestData(updateRequest);
        validateDoctorRequestData(updateRequest);
        checkAuthorizationContext(updateRequest.getFirstName(), updateRequest.getVendorId());
        checkIfAuthorisedToUpdateDoctor(doctorId, updateRequest);
        return updateDoctorInDb(doctorId, updateRequest);
    }

    /**
     * Languages and the list-backed fields are validated before the mapper touches the entity, so
     * a rejected request leaves the loaded entity unmodified. Education and speciality are
     * compared with the stored values, so unchanged legacy values pass. An unknown id ends in a
     * UserInputException.
     */
    private DoctorDetails updateDoctorInDb(final String doctorId, final UpdateDoctorRequest updateRequest)
        throws SystemException, UserInputException, ForbiddenAccessException {
        log.info("Processing create doctor. (doctor={}, {})", doctorId, updateRequest.getEmail());
        DoctorEntity entity = doctorRepository.findById(doctorId).orElse(null);
        if (null != entity) {
            final List<String> languageCodes =
                    doctorLanguageComponent.validateAndNormalise(updateRequest.getSupportedLanguages());
            validateEducationAndSpecialization(updateRequest, entity);
            doctorMapper.updateDoctorEntity(updateRequest, entity);
            if (languageCodes != null) {
                entity.setSupportedLanguageCodes(OneRxUtil.getJoinedString(languageCodes));
                if (StringUtils.isNotBlank(entity.getOnboardDoctorId())) {
                    doctorLanguageComponent.applyToOnboardingCode(entity.getOnboardDoctorId(), languageCodes);
                }
            }
            // The updater is the current user id from the request context, whereas the integration
            // path takes it from the request body.
            entity.setUpdateBy(getUserId());
            entity.setUpdatedTimeMillis(System.currentTimeMillis());
            doctorRepository.save(entity);
            final DoctorDetails doctorDetails = doctorMapper.toDoctorDetails(entity);
            userComponent.updateUserFromDoctorDetails(doctorDetails);
            // Runs after the save, so the pool receives the languages just stored.
            pushLanguagesIfOnline(entity);
            return doctorDetails;
        }
        throw new UserInputException("No doctor found with provided DoctorId: " + doctorId);
    }

    /** The doctor's current language codes, or {@code null} if the doctor can't be found. */
    private Set<String> languagesOf(final String doctorId) {
        // Reads the doctor row fresh, so going available picks up languages saved by an earlier
        // edit.
        return doctorRepository.findById(doctorId)
                .map(d -> LanguageNormalizer.codesOf(d.getSupportedLanguageCodes()))
                .orElse(null);
    }

    /**
     * Keeps the live assignment pool in step with the database when an edit adds or drops a
     * language. Only online doctors are in the pool — an offline doctor gets its fresh languages
     * picked up from the database the moment it next goes online, in {@link #updateAvailability}.
     */
    private void pushLanguagesIfOnline(final DoctorEntity entity) {
        // No status row (offline), or any action other than A including AW, leaves the pool alone.
        // A failed push is logged as a warning and the edit still goes through.
        doctorActivityRepository.findById(entity.getId()).ifPresent(status -> {
            if (!"A".equals(status.getAction())) {
                return;
            }
            try {
                assignmentComponent.addDoctorToPool(entity.getId(), status.getVendorId(),
                        LanguageNormalizer.codesOf(entity.getSupportedLanguageCodes()));
            } catch (final Exception e) { // NOSONAR — best-effort cache push, must not block the edit
                log.warn("Could not push the languages of doctor {} to the scheduler: {}",
                        entity.getId(), e.getMessage());
            }
        });
    }

    /**
     * A blank or unknown id is rejected as an input error. Otherwise checkAuthorizationContext
     * receives the doctor id and the vendor stored on the doctor row.
     */
    private void checkIfAuthorisedToUpdateDoctor(final String doctorId, final CreateDoctorRequest updateRequest)
        throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(doctorId)) {
            throw new UserInputException("Provide doctorId for Update");
        }
        final Optional<DoctorEntity> optionalEntity = doctorRepository.findById(doctorId);
        if (!optionalEntity.isPresent()) {
            throw new UserInputException("Doctor with Id:" + doctorId + " not present.");
        }
        checkAuthorizationContext(doctorId, optionalEntity.get().getVendorId());
    }

    /**
     * Uses a random UUID as the id, stores the normalised language codes, records the current user
     * as creator, saves, then creates the user from the mapped details. Any exception, including
     * one from language validation here, is logged and surfaced as a generic SystemException.
     */
    private DoctorDetails createDoctorInDb(final CreateDoctorRequest createRequest) throws SystemException {
        log.info("Processing create doctor. (doctor={}, {})", createRequest.getFirstName(), createRequest.getEmail());
        try {
            final String doctorId = UUID.randomUUID().toString();
            final DoctorEntity entity = doctorMapper.toDoctorEntity(createRequest);
            entity.setSupportedLanguageCodes(OneRxUtil.getJoinedString(
                    doctorLanguageComponent.validateAndNormalise(createRequest.getSupportedLanguages())));
            entity.setId(doctorId);
            entity.setVendorId(createRequest.getVendorId());
            entity.setCreateBy(getUserId());
            entity.setCreatedTimeMillis(System.currentTimeMillis());
            doctorRepository.save(entity);
            final DoctorDetails doctorDetails = doctorMapper.toDoctorDetails(entity);
            userComponent.createUserFromDoctorDetails(doctorDetails, createRequest.getVendorId());
            return doctorDetails;
        } catch (Exception e) {
            log.error("Error while creating Doctor in RDS. (doctor={}, {})", createRequest.getFirstName(),
                createRequest.getEmail(), e);
            throw new SystemException("Error while creating doctor.");
        }
    }

    /**
     * Looks the doctor up by id and maps it to details. An unknown id is logged and raised as a
     * UserInputException, which the staff methods below rely on as their existence check.
     */
    public DoctorDetails getDoctorDetails(final String doctorId, final String vendorId) throws UserInputException {
        log.debug("Processing get a Doctor details. (doctorId={})", doctorId);
        DoctorEntity doctorEntity = doctorRepository.findById(doctorId).orElse(null);
        if (null != doctorEntity) {
            return doctorMapper.toDoctorDetails(doctorEntity);
        }
        log.error("Doctor with Id " + doctorId + " does not exist.");
        throw new UserInputException("Doctor with Id " + doctorId + " does not exist.");
    }

    /**
     * The remote id must be unique per vendor, and it is checked only when both the remote id and
     * the vendor are non-blank. Email is checked across all doctors regardless of vendor, and an
     * empty result list counts as no match.
     */
    private void checkIfDoctorExistsInDb(final CreateDoctorRequest createRequest, final String vendorId) throws UserInputException {
        if (StringUtils.isNotBlank(createRequest.getRemoteDoctorId()) && StringUtils.isNotBlank(vendorId)) {
            final Optional<DoctorEntity> optionalDoctor = doctorRepository.findByRemoteDoctorIdAndVendorId(createRequest.getRemoteDoctorId(), vendorId);
            if (optionalDoctor.isPresent()) {
                throw new UserInputException("Doctor with reference Id:" + createRequest.getRemoteDoctorId() + " already present.");
            }
        }
        final Optional<List<DoctorEntity>> optionalDoctor = doctorRepository.findAllByEmail(createRequest.getEmail());
        if (optionalDoctor.isPresent() && optionalDoctor.get().size() > 0) {
            throw new UserInputException("Doctor with email already present.");
        }
    }

    /** A null value is allowed (field is optional) but otherwise must be a plausible year. */
    static void validateExperienceSinceYear(final Integer year) throws UserInputException {
        if (year == null) {
            return;
        }
        // The upper bound is the current year in DateTimeUtility.IST, and both ends are inclusive:
        // 1950 and the current year pass, while 1949 and next year fail.
        final int currentYear = Year.now(DateTimeUtility.IST).getValue();
        if (year < 1950 || year > currentYear) {
            throw new UserInputException("experienceSinceYear must be between 1950 and " + currentYear);
        }
    }

    /**
     * Checks run in this order and stop at the first failure: email, phone, experience year,
     * names, speciality, date of birth, vendor, HPR id. Date of birth is optional, and only a
     * value later than now is rejected.
     */
    private void validateDoctorRequestData(final CreateDoctorRequest createRequest) throws UserInputException, ForbiddenAccessException {
        validateEmail(createRequest.getEmail());
        validatePhoneNumber(createRequest.getPhone());
        validateExperienceSinceYear(createRequest.getExperienceSinceYear());
        if (StringUtils.isBlank(createRequest.getFirstName())) {
            throw new UserInputException("First Name cannot be blank");
        }
        if (StringUtils.isBlank(createRequest.getLastName())) {
            throw new UserInputException("Last Name cannot be blank");
        }
        if (StringUtils.isBlank(createRequest.getSpeciality())) {
            throw new UserInputException("Speciality cannot be blank");
        }
        if (null != createRequest.getDobMillis() && createRequest.getDobMillis() > System.currentTimeMillis()) {
            throw new UserInputException("Date of birth cannot be future date");
        }
        if (StringUtils.isBlank(createRequest.getVendorId())) {
            throw new UserInputException("Vendor details cannot be blank");
        }
        onerxCacheManager.getVendor(createRequest.getVendorId()); // To throw exception if vendor is not valid.
        // The HPR id is optional; when present it must match HPR_ID_REGEX.
        if (StringUtils.isNotBlank(createRequest.getHprId())) {
            if (!createRequest.getHprId().matches(HPR_ID_REGEX)) {
                throw new UserInputException(
                        "Invalid HPR ID. Only numbers and hyphens are allowed.");
            }
        }
    }

    /**
     * Education and speciality must come from the admin-managed lists ({@code DOCTOR_EDUCATION} and
     * {@code DOCTOR_SPECIALIZATION}), so validation is data-driven — no hardcoded values. When updating,
     * a field that hasn't changed is left alone (so a legacy value not in the list can still be saved);
     * a new or changed value must be in its list.
     */
    private void validateEducationAndSpecialization(final CreateDoctorRequest request,
            final DoctorEntity existing) throws UserInputException {
        // Update mode is signalled by a non-null existing entity, whose stored values are passed
        // for the unchanged check. On create, both stored values are null.
        validateFromList(OnetimeEnum.DOCTOR_EDUCATION, "Education", request.getEducation(),
                existing == null ? null : existing.getEducation(), existing != null);
        validateFromList(OnetimeEnum.DOCTOR_SPECIALIZATION, "Specialization", request.getSpeciality(),
                existing == null ? null : existing.getSpeciality(), existing != null);
    }

    private void validateFromList(final OnetimeEnum list, final String field, final String value,
            final String storedValue, final boolean isUpdate) throws UserInputException {
        // Both sides are trimmed and blank maps to null, so a stored MBBS and a request of ' MBBS
        // ' count as unchanged, and two blank values also count as unchanged.
        if (isUpdate && StringUtils.equals(StringUtils.trimToNull(value),
                StringUtils.trimToNull(storedValue))) {
            return; // unchanged on update — allowed even if not in the list
        }
        final OneTimeList oneTimeList = onerxCacheManager.getOnetimes(list.getName());
        final List<OneTime> options = oneTimeList == null ? null : oneTimeList.getOnetimes();
        if (options == null || options.isEmpty()) {
            // can't verify against an empty/missing list — don't block a legitimate create/update
            log.warn("No options configured for {}, skipping validation", list.getCode());
            return;
        }
        // On create, or when the value changed, the raw untrimmed value must equal an option name
        // exactly and case-sensitively. So ' MBBS ' fails here even when MBBS is listed, and a
        // blank value fails too.
        if (StringUtils.isBlank(value)
                || options.stream().noneMatch(o -> o.getName().equals(value))) {
            throw new UserInputException(field + " must be selected from the list.");
        }
    }

    /**
     * Trims only the remote id and the name fields, in place on the request. Whitespace-only
     * values are left untouched, so a blank first name still reaches validation and fails the
     * blank check there.
     */
    private void sanitizeDoctorRequestData(final CreateDoctorRequest createRequest) {

        if (StringUtils.isNotBlank(createRequest.getRemoteDoctorId())) {
            createRequest.setRemoteDoctorId(createRequest.getRemoteDoctorId().trim());
        }
        if (StringUtils.isNotBlank(createRequest.getFirstName())) {
            createRequest.setFirstName(createRequest.getFirstName().trim());
        }
        if (StringUtils.isNotBlank(createRequest.getMiddleName())) {
            createRequest.setMiddleName(createRequest.getMiddleName().trim());
        }
        if (StringUtils.isNotBlank(createRequest.getLastName())) {
            createRequest.setLastName(createRequest.getLastName().trim());
        }
    }

    /**
     * Staff fields are validated before the doctor lookup. userComponent then creates the staff
     * user from the doctor's details under the given vendor.
     */
    public UserDetails createNewDoctorStaff(final String doctorId, final CreateStaffRequest createRequest, final String vendorId) throws UserInputException, ForbiddenAccessException {
        validateCreateStaffRequest(createRequest);
        final DoctorDetails doctorDetails = getDoctorDetails(doctorId, vendorId);
        return userComponent.createStaffFromDoctorDetails(doctorDetails, createRequest, vendorId);
    }

    private void validateCreateStaffRequest(final CreateStaffRequest createRequest) throws UserInputException {
        validateEmail(createRequest.getEmail());
        validatePhoneNumber(createRequest.getPhone());
        if (StringUtils.isBlank(createRequest.getFirstName())) {
            throw new UserInputException("First Name cannot be blank");
        }
        if (StringUtils.isBlank(createRequest.getLastName())) {
            throw new UserInputException("Last Name cannot be blank");
        }
    }

    /**
     * Resolves the doctor first, so an unknown id fails with a UserInputException instead of
     * returning an empty list.
     */
    public List<UserDetails> getAllDoctorStaff(final String doctorId, final String vendorId) throws UserInputException, ForbiddenAccessException {
        final DoctorDetails doctorDetails = getDoctorDetails(doctorId, vendorId);
        return userComponent.getAllStaffUsersForDoctor(doctorDetails.getDoctorId());
    }

    @Transactional
    public void deleteDoctorStaff(final String doctorId, final String staffId, final String vendorId) throws UserInputException, ForbiddenAccessException, SystemException {
        // Both ids are checked for blank before any lookup, and the doctor must exist before
        // userComponent deletes the staff user.
        if (StringUtils.isBlank(doctorId)) {
            throw new UserInputException("Please provide valid doctorId");
        }
        if (StringUtils.isBlank(staffId)) {
            throw new UserInputException("Please provide valid staffId");
        }
        final DoctorDetails doctorDetails = getDoctorDetails(doctorId, vendorId);
        userComponent.deleteStaffUserForDoctor(doctorDetails.getDoctorId(), staffId);
    }

    /**
     * An empty vendor argument falls back to the caller's context vendor. If that is empty too,
     * the result is an empty list rather than a query.
     */
    public List<DoctorDetails> getAllDoctorsByVendorId(String vendorId) {
        if (StringUtils.isEmpty(vendorId)) {
            vendorId = getVendorId();
        }
        if (StringUtils.isEmpty(vendorId)) {
            return Collections.emptyList();
        }
        List<DoctorEntity> doctors = doctorRepository.findAllByVendorId(vendorId);
        return doctors.stream().map(it -> doctorMapper.toDoctorDetails(it))
            .collect(Collectors.toList());
    }

    /**
     * Builds one entry per active vendor with its timing and language-routing settings, then adds
     * the doctors listed in the active-status rows, then each listed doctor's language codes. The
     * result holds one element per vendor key, in HashMap order.
     */
    public List<VendorDoctorMapResponseEntity> getAllDoctors() {
        Iterable<VendorEntity> allVendors = vendorRepository.findAll();
        Map<String, VendorDoctorMapResponseEntity> map = new HashMap<>();
        Map<String, Boolean> vendorAsynchDoctor = new HashMap<>();
        for (VendorEntity entity : allVendors) {
            if (!entity.isActive()) {
                continue;
            }
            // Millisecond settings are exposed in seconds by dividing by 1000, so a max hold time
            // of 120000 ms becomes 120. holdTimeSeconds and rxMaxHoldTimeSeconds both come from
            // the same max hold time.
            map.put(entity.getId(), VendorDoctorMapResponseEntity
                .builder()
                .vendor(entity.getId())
                .immediateUnblock(entity.isImmediateUnblock())
                .holdTimeSeconds(entity.getMaxHoldTimeMillis() / 1000)
                .rxMaxHoldTimeSeconds(entity.getMaxHoldTimeMillis() / 1000)
                .rxMaxBlockTimeSeconds(entity.getMaxBlockTimeMillis() / 1000)
                .rxNotificationInterval(entity.getRxNotificationInterval() / 1000)
                .delayAfterHold(entity.getDelayAfterHoldTimeMillis() / 1000L)
                .concurrentDoctors(entity.getConcurrentDoctors())
                .languageRoutingMode(entity.getLanguageRoutingMode())
                .defaultLanguage(entity.getDefaultLanguage())
                .languageFallbackAfterSeconds(entity.getLanguageFallbackAfterSeconds())
                .build());
            vendorAsynchDoctor.put(entity.getId(), entity.isUseAsyncDoctorAssignemnt());
        }
        Iterable<DoctorActiveStatusEntity> doctors = doctorActivityRepository.findAll();
        for (DoctorActiveStatusEntity de : doctors) {
            // Away rows are skipped. For vendors without async assignment, a row is kept only if
            // OneRxUtil.ifDoctorAvailabilityAllowed accepts its action, while async vendors keep
            // every non-away row.
            if ("AW".equals(de.getAction())) continue;
            if (!BooleanUtils.isTrue(vendorAsynchDoctor.get(de.getVendorId())) && !OneRxUtil.ifDoctorAvailabilityAllowed(de.getAction()))
                continue;
            // A row whose vendor is inactive or missing from the vendor loop still gets an entry,
            // but it carries only the vendor id and its doctors, with none of the settings.
            if (map.containsKey(de.getVendorId())) {
                map.get(de.getVendorId()).getDoctors().add(de.getDoctorId());
            } else {
                VendorDoctorMapResponseEntity vdmre = VendorDoctorMapResponseEntity.builder().vendor(de.getVendorId()).build();
                vdmre.getDoctors().add(de.getDoctorId());
                map.put(de.getVendorId(), vdmre);
            }
        }
        // map each listed doctor to its vendor, so its languages can be attached below
        final Map<String, String> vendorOfDoctor = new HashMap<>();
        map.forEach((vendorId, vdmre) -> vdmre.getDoctors()
            .forEach(d -> vendorOfDoctor.put(d, vendorId)));
        // All languages are fetched in one findAllById batch, skipped when no doctor is listed. A
        // listed id with no doctor row simply gets no language entry.
        if (!vendorOfDoctor.isEmpty()) {
            Iterable<DoctorEntity> withLanguages = doctorRepository.findAllById(vendorOfDoctor.keySet());
            if (withLanguages != null) {
                for (final DoctorEntity doctor : withLanguages) {
                    map.get(vendorOfDoctor.get(doctor.getId())).getDoctorLanguages()
                            .put(doctor.getId(),
                                    new ArrayList<>(LanguageNormalizer.codesOf(doctor.getSupportedLanguageCodes())));
                }
            }
        }
        return map.values().stream().collect(Collectors.toList());
    }

    /**
     * Replaces the request's vendor with the result of
     * assignmentComponent.getVendorIdOrMasterVendorId before searching, which mutates the caller's
     * request object.
     */
    public List<AutoSuggest> doctorAutoSuggest(DataTableSearchRequest dataTableSearchRequest) throws UserInputException {
        validateLimitOffset(dataTableSearchRequest.getLimit(), dataTableSearchRequest.getOffset());
        String vendorId = assignmentComponent.getVendorIdOrMasterVendorId(dataTableSearchRequest.getVendorId());
        dataTableSearchRequest.setVendorId(vendorId);
        return sqlRepository.doctorAutoSuggestSearch(dataTableSearchRequest);
    }

    /**
     * Validates paging and ordering, then rewrites the request's language filter to normalised
     * codes in place before the SQL search.
     */
    public DataTableResponse<List<DoctorSearchResponseEntity>> search(SearchDoctorRequest searchDoctorRequest) throws UserInputException {
        validateLimitOffset(searchDoctorRequest.getLimit(), searchDoctorRequest.getOffset());
        validateOrderBy(searchDoctorRequest.getOrderBy());
        normaliseLanguageFilter(searchDoctorRequest);
        return sqlRepository.searchDoctors(searchDoctorRequest);
    }

    private void normaliseLanguageFilter(final SearchDoctorRequest searchDoctorRequest)
            throws UserInputException {
        searchDoctorRequest.setSupportedLanguages(
                doctorLanguageComponent.validateAndNormalise(searchDoctorRequest.getSupportedLanguages()));
    }

    /**
     * Applies the same validation and language normalisation as search, but runs the appointment
     * search query.
     */
    public DataTableResponse<List<AvailableDoctorSearchResponse>> searchDoctorForAppointments(SearchDoctorRequest searchDoctorRequest) throws UserInputException {
        validateLimitOffset(searchDoctorRequest.getLimit(), searchDoctorRequest.getOffset());
        validateOrderBy(searchDoctorRequest.getOrderBy());
        normaliseLanguageFilter(searchDoctorRequest);
        return sqlRepository.searchDoctorsForAppointment(searchDoctorRequest);
    }

    /**
     * Handles three actions. NA deletes the status row and drops the doctor from the pool. A
     * requires a signature, writes an active row and adds the doctor to the pool with their
     * current languages. AW checks the break rules, writes an away row and drops the doctor from
     * the pool. Any other action does nothing, and the vendor's test.doctor.id doctor is ignored
     * entirely.
     */
    public void updateAvailability(String doctorId, AvailabilityRequest availabilityRequest,
        String vendorId) throws SystemException, UserInputException {
        String testDoctor = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@test.doctor.id");
        if (StringUtils.equals(doctorId, testDoctor)) {
            log.info("Test doctor donot log his activity.");
            return;
        }
        try {
            if ("NA".equals(availabilityRequest.getAction())) {
                // The delete happens only if a row exists, but pool removal runs either way.
                doctorActivityRepository.findById(doctorId).ifPresent(entity1 -> doctorActivityRepository.deleteById(doctorId));
                assignmentComponent.removeDoctorFromPool(doctorId, getVendorId());
            } else if ("A".equals(availabilityRequest.getAction())) {
                // Prescriptions can't be issued without a signature, so block going available until one is uploaded.
                if (!hasSignature(doctorId)) {
                    throw new UserInputException(
                            "Please upload your signature before going available. Prescriptions cannot be issued without it.");
                }
                // The active row is built from scratch with action A, the given vendor and the
                // current time as last activity.
                final DoctorActiveStatusEntity entity = DoctorActiveStatusEntity.builder()
                    .doctorId(doctorId)
                    .action(availabilityRequest.getAction())
                    .vendorId(vendorId)
                    .lastActivityTimeMillis(System.currentTimeMillis())
                    .build();
                doctorActivityRepository.save(entity);
                // Read the doctor's current languages at the moment they go available.
                assignmentComponent.addDoctorToPool(doctorId, vendorId, languagesOf(doctorId));
            } else if ("AW".equals(availabilityRequest.getAction())) {
                // Keep at least the configured minimum active doctors, and never leave one of the
                // doctor's own languages uncovered.
                checkIfBreakAllowed(doctorId, vendorId);
                // The break ends at now plus minutes times 60000, so 15 minutes adds 900000 ms.
                // The reason is stored as the given reason followed by ' for 15 Minutes'.
                applyAwayStatus(DoctorActiveStatusEntity.builder()
                                .doctorId(doctorId)
                                .vendorId(vendorId)
                                .build(),
                        System.currentTimeMillis() + availabilityRequest.getBreakTimeInMinutes() * 60000L,
                        availabilityRequest.getBreakReason() + " for " + availabilityRequest.getBreakTimeInMinutes() + " Minutes");
                assignmentComponent.removeDoctorFromPool(doctorId, vendorId);
            }
        } catch (UserInputException e) {
            throw e;
        } catch (Exception e) {
            log.error("Error while updating doctor availability status.", e);
            throw new SystemException("Error while updating doctor availability status.");
        }
    }

    /**
     * Sets AW with break start and last activity at the same instant. A null break end marks an
     * open-ended break, as used for missed notifications.
     */
    private void applyAwayStatus(final DoctorActiveStatusEntity entity, final Long breakEndTimeMillis,
            final String breakReason) {
        final long now = System.currentTimeMillis();
        entity.setAction("AW");
        entity.setLastActivityTimeMillis(now);
        entity.setBreakStartTimeMillis(now);
        entity.setBreakEndTimeMillis(breakEndTimeMillis);
        entity.setBreakReason(breakReason);
        doctorActivityRepository.save(entity);
    }

    /**
     * Returns true only when it actually moved the doctor to away. A blank id, the test doctor, no
     * active row, or an existing break all return false with no change, so an existing break keeps
     * its own reason and end time.
     */
    public boolean markAwayForMissedNotification(final String doctorId, final String vendorId, final String prescriptionId) {
        if (StringUtils.isBlank(doctorId)) {
            return false;
        }
        final String testDoctor = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@test.doctor.id");
        if (StringUtils.equals(doctorId, testDoctor)) {
            return false;
        }

        final DoctorActiveStatusEntity entity = doctorActivityRepository.findById(doctorId).orElse(null);
        if (entity == null) {
            log.info("Doctor {} is no longer active; not marking away for rx {}.", doctorId, prescriptionId);
            return false;
        }
        if ("AW".equals(entity.getAction())) {
            log.info("Doctor {} is already away; leaving the existing break reason in place.", doctorId);
            return false;
        }

        // The existing row is reused, so its vendor stays. The reason text must match the literal
        // checked by isAwaySystemApplied, or that check would stop recognising system-applied
        // breaks.
        applyAwayStatus(entity,
                null,
                "Inactive due to not accepting notified orders");
        log.info("Doctor {} moved to away after not accepting rx {} within the notification window.", doctorId, prescriptionId);
        // The doctor is notified over the websocket only after the away row has been saved.
        wsService.notifyUser(doctorId, WebSocketMessage.builder()
                .type(NotificationType.DOCTOR_MARKED_AWAY.name())
                .prescriptionId(prescriptionId)
                .vendorId(entity.getVendorId())
                .time(System.currentTimeMillis())
                .build());
        return true;
    }

    /** The doctor's current vendor, or {@code null} if they are offline (no active status row). */
    public String getActiveDoctorVendorId(final String doctorId) {
        final DoctorActiveStatusEntity entity = doctorActivityRepository.findById(doctorId).orElse(null);
        return entity == null ? null : entity.getVendorId();
    }

    /**
     * The doctor's current availability state, derived from the active-status row.
     * The {@code status} reuses the existing action codes: {@code A} = active (available),
     * {@code AW} = on a break — mirroring {@link #updateAvailability}. No row means the
     * doctor is offline, which has no name, so it is reported with a {@code null} status.
     */
    public DoctorSessionState getSessionState(final String doctorId) {
        // A blank id or a missing row gives a state with every field unset. Otherwise the status
        // carries the raw action code plus the break details, which the A path in
        // updateAvailability leaves unset.
        final DoctorActiveStatusEntity entity = StringUtils.isBlank(doctorId)
                ? null
                : doctorActivityRepository.findById(doctorId).orElse(null);
        if (entity == null) {
            return DoctorSessionState.builder().build();
        }
        return DoctorSessionState.builder()
                .status(entity.getAction())
                .breakReason(entity.getBreakReason())
                .breakEndTimeMillis(entity.getBreakEndTimeMillis())
                .build();
    }

    /**
     * {@code true} only when the doctor is currently {@code AW} AND that break was set by the system
     * for not accepting notified orders, rather than chosen by the doctor.
     */
    public boolean isAwaySystemApplied(final String doctorId) {
        // Matching is exact, so a doctor-chosen break, whose reason ends in ' for N Minutes', does
        // not count.
        final DoctorActiveStatusEntity entity = StringUtils.isBlank(doctorId)
                ? null
                : doctorActivityRepository.findById(doctorId).orElse(null);
        return entity != null
                && "AW".equals(entity.getAction())
                && "Inactive due to not accepting notified orders".equals(entity.getBreakReason());
    }

    /**
     * The count excludes the requesting doctor and must reach the vendor's minimum, which defaults
     * to 2. With the default and one other active doctor, 1 < 2 and the break is refused. The
     * language check runs only after the count passes.
     */
    private void checkIfBreakAllowed(final String doctorId, final String vendorId) throws UserInputException {
        int minDoctorAllowed = commonUtilityComponent.getVendorIntegerPropertyOrDefault(vendorId, "@_@min.active.doctor", 2);
        int count = doctorActivityRepository.getAllActiveDoctorsCountExcludeCurrentDoctor(doctorId, vendorId);
        if (count < minDoctorAllowed) {
            throw new UserInputException("Since you're the only doctor available at the moment, taking a break is not permitted.");
        }
        checkIfBreakLeavesALanguageUncovered(doctorId, vendorId);
    }

    /**
     * A doctor may only go away if the other available doctors still cover every language this
     * doctor speaks. Only checked when the vendor has language routing enabled.
     */
    private void checkIfBreakLeavesALanguageUncovered(final String doctorId, final String vendorId)
            throws UserInputException {
        // A failure reading the vendor is logged and treated like routing being disabled, so the
        // break is allowed rather than blocked.
        VendorDetails v = null;
        try {
            v = onerxCacheManager.getVendor(vendorId);
        } catch (Exception e) {
            log.error("Error while reading vendor for language routing. vendorId= {}", vendorId);
        }
        if (v == null || !LanguageRoutingMode.from(v.getLanguageRoutingMode()).isEnabled()) {
            return;
        }

        final DoctorEntity leaving = doctorRepository.findById(doctorId).orElse(null);
        final Set<String> leavingCodes = leaving == null ? Collections.emptySet()
                : LanguageNormalizer.codesOf(leaving.getSupportedLanguageCodes());
        // A doctor with no stored languages, or with no doctor row, is not blocked by this check.
        if (leavingCodes.isEmpty()) {
            return;
        }

        // The other active doctors are the vendor's active ids minus this doctor. A null id set is
        // treated as empty, and the doctor rows are fetched in one batch.
        final Set<String> otherIds = new HashSet<>();
        final Set<String> activeIds = doctorActivityRepository.getActiveDoctorIdsByVendorId(vendorId);
        if (activeIds != null) {
            otherIds.addAll(activeIds);
        }
        otherIds.remove(doctorId);
        final List<DoctorEntity> others = new ArrayList<>();
        if (!otherIds.isEmpty()) {
            doctorRepository.findAllById(otherIds).forEach(others::add);
        }

        final String vendorDefault = v.getDefaultLanguage();
        // Each of the leaving doctor's codes needs at least one other doctor for whom
        // LanguageNormalizer.speaks returns true, given the vendor's default language. Leaving
        // with codes {a, b} when the others cover only a refuses the break and names b, and the
        // first uncovered code ends the check.
        for (final String code : leavingCodes) {
            final boolean covered = others.stream().anyMatch(d ->
                    LanguageNormalizer.speaks(LanguageNormalizer.codesOf(d.getSupportedLanguageCodes()),
                            vendorDefault, code));
            if (!covered) {
                throw new UserInputException("You are the only available doctor who speaks "
                        + LanguageNormalizer.displayName(code)
                        + " right now, so taking a break is not permitted.");
            }
        }
    }

    /**
     * Deletes the status row, then removes the doctor from the pool under the vendor read from
     * that row, except for that vendor's test doctor. With no row nothing happens, and any
     * exception is logged and swallowed, so callers see no failure.
     */
    public void markDoctorUnavilable(final String doctorId) {
        try {
            final DoctorActiveStatusEntity entity = doctorActivityRepository.findById(doctorId).orElse(null);
            if (entity != null) {
                final String vendorId = entity.getVendorId();
                doctorActivityRepository.delete(entity);
                final String testDoctor = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@test.doctor.id");
                if (!StringUtils.equals(testDoctor, doctorId)) {
                    assignmentComponent.removeDoctorFromPool(doctorId, vendorId);
                }
            }
        } catch (Exception e) {
            log.error("Error while updating doctor availability status.", e);
        }
    }

    /**
     * The audit log line is written before any check, so it also records rejected attempts. After
     * that come existence, authorization against the doctor's stored vendor, and the save of the
     * blockOrder flag.
     */
    @Transactional
    public void updateOrderFlow(String doctorId, boolean blockOrder) throws ResourceNotFoundException, ForbiddenAccessException {
        log.info("Order flow status updated by user {} for doctor {}. Update to block order = {}", getUserId(), doctorId, blockOrder);
        final DoctorEntity doctorEntity = doctorRepository.findById(doctorId).orElse(null);
        if (doctorEntity == null) {
            throw new ResourceNotFoundException("Doctor not found");
        }
        checkAuthorizationContext(doctorId, doctorEntity.getVendorId());
        doctorEntity.setBlockOrder(blockOrder);
        doctorRepository.save(doctorEntity);
    }

    /**
     * Same flow as updateOrderFlow, applied to the per-doctor sipEnabled flag.
     */
    public void updateSipEnabled(String doctorId, boolean sipEnabled) throws ResourceNotFoundException, ForbiddenAccessException {
        log.info("SIP calling updated by user {} for doctor {}. Sip enabled = {}", getUserId(), doctorId, sipEnabled);
        final DoctorEntity doctorEntity = doctorRepository.findById(doctorId).orElse(null);
        if (doctorEntity == null) {
            throw new ResourceNotFoundException("Doctor not found");
        }
        checkAuthorizationContext(doctorId, doctorEntity.getVendorId());
        doctorEntity.setSipEnabled(sipEnabled);
        doctorRepository.save(doctorEntity);
    }

    /**
     * A date range with both bounds set is required. A missing filter or a null on either bound
     * gives the same 'Please select date.' error.
     */
    public DataTableResponse<List<DoctorActivityAuditResponseEntity>> searchDoctorActivityHistory(SearchActivityRequest searchActivityRequest) throws UserInputException {
        validateLimitOffset(searchActivityRequest.getLimit(), searchActivityRequest.getOffset());
        validateOrderBy(searchActivityRequest.getOrderBy());
        if( searchActivityRequest.getDateRangeFilter() == null ) {
            throw new UserInputException("Please select date.");
        } else if( searchActivityRequest.getDateRangeFilter().getGte() != null && searchActivityRequest.getDateRangeFilter().getLte() != null) {
            return sqlRepository.searchDoctorActivityHistory(searchActivityRequest);
        } else {
            throw new UserInputException("Please select date.");
        }
    }

    /**
     * Fills the given result in place with one page of doctors available on the date, and takes
     * the total from a separate count query so it does not depend on the page size. Limit and
     * offset are not checked here; searchDoctorAvailability validates them before calling.
     */
    public void searchAvailableDoctorsOnDate(SearchAvailabilityRequest request, DataTableResponse<List<SearchAvailabilityResponse>> result) {
        Date searchDate = DateTimeUtility.dateFromDateString(request.getOnDate(), "dd-MMM-yyyy");
        List<DoctorEntity> availableDoctors = doctorRepository.findAllAvailableDoctorOnDate(searchDate, request.getVendorId(), request.getLimit(), request.getOffset());
        Long totalRecords = doctorRepository.countAllAvailableDoctorOnDate(searchDate, request.getVendorId());
        List<SearchAvailabilityResponse> response = new ArrayList<>();
        for (DoctorEntity entity : availableDoctors) {
            DoctorDetails doctor = doctorMapper.toDoctorDetails(entity);
            response.add(SearchAvailabilityResponse.builder()
                .doctorId(doctor.getDoctorId())
                .doctorName(doctor.getFullName())
                .availableFrom(doctor.getAvailableFromTime())
                .availableTo(doctor.getAvailableToTime())
                .build());
        }
        result.setData(response);
        result.setRecordsTotal(totalRecords);
    }

    /**
     * Without a doctor id, lists every doctor available on the date. With one, returns exactly one
     * row and a total of 1: either the doctor's hours or a 'not available' message when the date
     * falls in their leave.
     */
    public DataTableResponse<List<SearchAvailabilityResponse>> searchDoctorAvailability(SearchAvailabilityRequest searchAvailabilityRequest) throws UserInputException {
        validateLimitOffset(searchAvailabilityRequest.getLimit(), searchAvailabilityRequest.getOffset());
        DataTableResponse<List<SearchAvailabilityResponse>> result = new DataTableResponse<>();
        if( StringUtils.isBlank(searchAvailabilityRequest.getDoctorId()) ) {
            searchAvailableDoctorsOnDate(searchAvailabilityRequest, result);
        } else {
            // An unknown doctor id is reported as an input error, not a not-found error.
            DoctorEntity doctorEntity = doctorRepository.findById(searchAvailabilityRequest.getDoctorId()).orElse(null);
            if (doctorEntity == null) {
                throw new UserInputException("Selected Doctor not found");
            }
            DoctorDetails doctor = doctorMapper.toDoctorDetails(doctorEntity);

            // The date is taken at the start of the day before it is compared with the leave
            // bounds.
            LocalDateTime searchDate = DateTimeUtility.localDateFromDateString(searchAvailabilityRequest.getOnDate(), "dd-MMM-yyyy").atStartOfDay();
            LocalDateTime onLeaveFrom = doctorEntity.getOnLeaveFrom();
            LocalDateTime onLeaveTo = doctorEntity.getOnLeaveTo();
            List<SearchAvailabilityResponse> responses = new ArrayList<>();
            // A true result from isOutOfLeave means available; the negated case builds a row
            // carrying only the doctor id and the message.
            if (!isOutOfLeave(searchDate, onLeaveFrom, onLeaveTo)) {
                responses.add(SearchAvailabilityResponse.builder().doctorId(doctor.getDoctorId()).message("Doctor is not available").build());
            } else {
                responses.add(SearchAvailabilityResponse.builder()
                    .doctorId(doctor.getDoctorId())
                    .doctorName(doctor.getFullName())
                    .availableFrom(doctor.getAvailableFromTime())
                    .availableTo(doctor.getAvailableToTime())
                    .build());
                }
            result.setData(responses);
            result.setRecordsTotal(1L);
        }
        return result;
    }

    /**
     * Returns true when the date lies outside the leave window. With leave from day 5 00:00 to day
     * 7 00:00: day 4 gives true, days 5 and 7 give false (both bounds are inclusive), and day 8
     * gives true. With only leaveFrom set, every later date returns false; with only leaveTo set,
     * every earlier date returns false.
     */
    public static boolean isOutOfLeave(final LocalDateTime searchDate,
                                       final LocalDateTime leaveFrom,
                                       final LocalDateTime leaveTo)
        throws UserInputException {

        if (searchDate == null) {
            throw new UserInputException("searchDate must not be null");
        }

        if (leaveFrom == null && leaveTo == null) {
            // No leave defined – assume available
            return true;
        }

        if (leaveFrom != null && searchDate.isBefore(leaveFrom)) {
            return true;
        }

        if (leaveTo != null && searchDate.isAfter(leaveTo)) {
            return true;
        }

        return false; // on leave
    }

    /**
     * An unknown doctor id is silently ignored. Any failure, including a null request, is wrapped
     * in an unchecked IllegalStateException.
     */
    public void updateDoctorAppointmentDuration(AppointmentSlotDurationRequest request) {
        try {
            final DoctorEntity entity = doctorRepository.findById(request.getDoctorId()).orElse(null);
            if (entity != null) {
                entity.setAppointmentSlotDurationInMinutes(request.getAppointmentSlotDurationInMinutes());
                doctorRepository.save(entity);
            }
        } catch (Exception e) {
            log.error("Error while updating doctor appointment duration.", e);
            throw new IllegalStateException("Error while updating doctor appointment duration.", e);
        }
    }
}
