package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.model.appointment.AppointmentRequest;
import com.cyralor.onerx.model.appointment.AppointmentSearchResponseEntity;
import com.cyralor.onerx.model.appointment.AppointmentSlotsSearchRequest;
import com.cyralor.onerx.model.appointment.AppointmentTimeSlot;
import com.cyralor.onerx.model.appointment.TimeSlot;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentDetail;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentRequest;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetail;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetailRequest;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentResponse;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.SearchAppointmentRequest;
import com.cyralor.onerx.service.component.schedule.AppointmentScheduleComponent;
import com.cyralor.onerx.service.constant.SortFieldEnum;
import com.cyralor.onerx.service.entity.AppointmentEntity;
import com.cyralor.onerx.service.entity.FamilyDetailEntity;
import com.cyralor.onerx.service.entity.PatientDocumentEntity;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.schedule.DoctorScheduleOverrideEntity;
import com.cyralor.onerx.service.entity.schedule.DoctorWeeklyScheduleEntity;
import com.cyralor.onerx.service.mapper.AppointmentMapper;
import com.cyralor.onerx.service.pojo.whatsapp.AppointmentNotificationVO;
import com.cyralor.onerx.service.repository.AppointmentRepository;
import com.cyralor.onerx.service.repository.FamilyGroupRepository;
import com.cyralor.onerx.service.repository.PatientDocumentRepository;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.repository.schedule.DoctorScheduleOverrideRepository;
import com.cyralor.onerx.service.repository.schedule.DoctorWeeklyScheduleRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("appointmentComponent")
public class AppointmentComponent extends UserContext {
    private static final Logger log = LogManager.getLogger(AppointmentComponent.class);

    public static final String BEAN_NAME = "appointmentComponent";

    private static final int MIN_SLOT_DURATION_MINUTES = 2;

    @Resource(name = "patientRepository")
    private PatientRepository patientRepository;

    @Resource(name = "familyDetailRepository")
    private FamilyGroupRepository familyDetailRepository;

    @Resource(name = "appointmentRepository")
    private AppointmentRepository appointmentRepository;

    @Resource(name = "msg91Repository")
    private Msg91Repository msg91Repository;

    @Resource(name = "patientDocumentRepository")
    private PatientDocumentRepository patientDocumentRepository;

    @Resource(name = "appointmentMapper")
    private AppointmentMapper appointmentMapper;


    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    @Lazy
    @Resource(name = "orderComponent")
    private OrderComponent orderComponent;

    @Resource(name = "appointmentScheduleComponent")
    private AppointmentScheduleComponent appointmentScheduleComponent;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    @Resource(name = "doctorWeeklyScheduleRepository")
    private DoctorWeeklyScheduleRepository doctorWeeklyScheduleRepository;

    @Resource(name = "doctorScheduleOverrideRepository")
    private DoctorScheduleOverrideRepository doctorScheduleOverrideRepository;

    /**
     * Method to create a family appointment request.
     * <p>
     * This method processes a family appointment request by sanitizing and validating the request data,
     * checking for the existence of the family group in the database, and then creating the appointments
     * in the database. The method ensures that the provided family appointment data is valid and ensures
     * data integrity during appointment creation.
     * </p>
     *
     * @param familyAppointmentRequest The request object containing details of the family appointment to be created.
     * @param familyAppointment        The response object where the response status and appointment results will be set.
     * @param vendorId                 The ID of the vendor making the request.
     * @param doctorId                 The ID of the doctor for the appointment.
     * @throws UserInputException      If the provided data is invalid or incorrect.
     * @throws SystemException         If a system-level error occurs during processing.
     * @throws ForbiddenAccessException If the user does not have the required permissions.
     */
    @Transactional(rollbackFor = Exception.class)
    public void createFamilyAppointment(final FamilyAppointmentRequest familyAppointmentRequest,
                                        final FamilyAppointmentDetail familyAppointment,
                                        final String vendorId,
                                        final String doctorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        log.info("Processing create a family appointment request. (family id={})", familyAppointmentRequest.getGroupId());
        sanitizeFamilyAppointmentData(familyAppointmentRequest);  // Sanitize the input data
        validateFamilyAppointmentRequest(familyAppointmentRequest, doctorId, vendorId);  // Validate the request data
        checkIfPatientExistInDb(familyAppointmentRequest, familyAppointment, vendorId);  // Check if the family exists in the database
        createFamilyAppointmentsInRds(familyAppointmentRequest, familyAppointment, vendorId);  // Create the appointments in the database
    }

    /**
     * Method to create a single appointment.
     * <p>
     * This method processes a single appointment request by validating the appointment data,
     * validating or creating the appointment patient, checking for overlapping appointments
     * and creating the appointment in the database.
     * If validation fails or an error occurs during processing, appropriate exceptions are thrown.
     * </p>
     *
     * @param appointmentRequest The request object containing details of the appointment to be created.
     * @throws UserInputException      If the provided data is invalid or incorrect.
     * @throws ForbiddenAccessException If the user does not have permission to create the appointment.
     * @throws SystemException         If a system-level error occurs during processing.
     */
    public void createAppointment(AppointmentRequest appointmentRequest) throws UserInputException, ForbiddenAccessException, SystemException {
        validateAppointmentRequest(appointmentRequest);  // Validate the appointment request
        orderComponent.validateAndCreateAppointmentPatient(appointmentRequest);
        checkForAppointmentOverlap(appointmentRequest);  // Check for overlapping appointments
        createAppointmentInRds(appointmentRequest);  // Create the appointment in the database
    }

    /**
     * Reschedules an appointment inside a single transaction: cancels all
     * {@code current} appointments and creates the replacement. If anything fails
     * (e.g. the new slot is taken), everything rolls back — the original appointment
     * stays intact and no orphaned appointment is left behind.
     *
     * @param current     the appointment(s) of the visit being rescheduled
     * @param replacement the new appointment request
     */
    @Transactional(rollbackFor = Exception.class)
    public void rescheduleAppointment(final List<AppointmentEntity> current,
                                      final AppointmentRequest replacement) throws UserInputException, ForbiddenAccessException {
        // Reuse the standard validation from createAppointment.
        validateAppointmentRequest(replacement);

        if (CollectionUtils.isEmpty(replacement.getPatients())
                || StringUtils.isBlank(replacement.getPatients().get(0).getId())) {
            throw new UserInputException("Patient is required for appointment");
        }

        // Overlap check that EXCLUDES the appointment(s) being cancelled, so moving
        // within the same window is not wrongly flagged as a conflict.
        List<String> retiringIds = current.stream().map(AppointmentEntity::getId).collect(Collectors.toList());
        LocalDateTime newStart = LocalDateTime.of(replacement.getAppointmentDate(), replacement.getAppointmentStartTime());
        LocalDateTime newEnd = LocalDateTime.of(replacement.getAppointmentDate(), replacement.getAppointmentEndTime());
        if (appointmentRepository.existsOverlappingAppointmentExcluding(
                replacement.getDoctorId(), newStart, newEnd, retiringIds)) {
            throw new UserInputException("Appointment time overlaps with an existing appointment for this doctor");
        }

        // Cancel old + create new inside the same transaction. A throw here rolls
        // back the cancel, so the original appointment is preserved on failure.
        for (AppointmentEntity entity : current) {
            entity.setIsActive(false);
            entity.setStatus("CANCELLED");
            appointmentRepository.saveAndFlush(entity);
        }
        createAppointmentInRds(replacement);
    }

    /**
     * Helper method to create an appointment and save it to the database.
     * <p>
     * This method maps the appointment request to an entity, sets default values for
     * activation status and other properties, and attempts to save it to the database.
     * If an error occurs during saving (e.g., overlapping appointments), an exception is thrown.
     * </p>
     *
     * @param appointmentRequest The request object containing details of the appointment.
     * @throws UserInputException If a data integrity violation occurs (e.g., overlapping appointment).
     */
    private void createAppointmentInRds(final AppointmentRequest appointmentRequest) throws UserInputException {
        try {
            AppointmentEntity appointmentEntity = new AppointmentEntity();
            appointmentMapper.appointmentRequestToAppointmentEntity(appointmentRequest, appointmentEntity);
            appointmentEntity.setIsActive(true);
            appointmentEntity.setVendorId(appointmentRequest.getVendorId());
            appointmentEntity.setStatus("CONFIRM");
            appointmentRepository.save(appointmentEntity);  // Save the appointment entity to the database
        } catch (DataIntegrityViolationException e) {
            log.error("Database prevented overlapping appointment: {}", e.getMessage());
            throw new UserInputException("This appointment slot is no longer available. Please select another time slot.");
        }
    }

    /**
     * Checks if the requested appointment overlaps with any existing appointment for the same doctor.
     * <p>
     * This method converts the appointment request's date and time into a `LocalDateTime` object,
     * and queries the repository to determine if any overlapping appointments exist for the given doctor.
     * If an overlap is found, a `UserInputException` is thrown with an appropriate error message.
     * </p>
     *
     * @param appointmentRequest The request object containing details of the appointment to be checked for overlap.
     * @throws UserInputException If the appointment overlaps with an existing one for the doctor.
     */
    private void checkForAppointmentOverlap(final AppointmentRequest appointmentRequest) throws UserInputException {
        LocalDateTime newStart = LocalDateTime.of(appointmentRequest.getAppointmentDate(), appointmentRequest.getAppointmentStartTime());
        LocalDateTime newEnd = LocalDateTime.of(appointmentRequest.getAppointmentDate(), appointmentRequest.getAppointmentEndTime());

        // Check if there are any overlapping appointments for the same doctor
        boolean isOverlapping = appointmentRepository.existsOverlappingAppointment(
                appointmentRequest.getDoctorId(), newStart, newEnd);

        if (isOverlapping) {
            throw new UserInputException("Appointment time overlaps with an existing appointment for this doctor");
        }
    }

    /**
     * Validates the given appointment request to ensure it contains the required fields and follows the constraints.
     * <p>
     * This method performs several checks, including:
     * <ul>
     *     <li>Ensuring that the appointment date, start time, and end time are provided.</li>
     *     <li>Verifying that the end time is after the start time.</li>
     *     <li>Ensuring the appointment date and time are not in the past.</li>
     *     <li>Validating that the doctor ID and vendor ID are not blank.</li>
     *     <li>Checking that the doctor exists.</li>
     * </ul>
     * If any validation fails, an appropriate exception is thrown.
     * </p>
     *
     * @param appointmentRequest The request object containing appointment details.
     * @throws UserInputException If any required field is missing or invalid.
     */
    private void validateAppointmentRequest(final AppointmentRequest appointmentRequest) throws UserInputException, ForbiddenAccessException {
        if (appointmentRequest == null) {
            throw new UserInputException("Appointment request cannot be null");
        }

        if (appointmentRequest.getAppointmentDate() == null) {
            log.error("No Appointment date provided. (Order Id={})", appointmentRequest.getVendorOrderId());
            throw new UserInputException("Appointment date is required");
        }

        if (appointmentRequest.getAppointmentStartTime() == null) {
            log.error("No Appointment start time provided. (Order Id={})", appointmentRequest.getVendorOrderId());
            throw new UserInputException("Appointment start time is required");
        }

        if (appointmentRequest.getAppointmentEndTime() == null) {
            log.error("No Appointment end time provided. (Order Id={})", appointmentRequest.getVendorOrderId());
            throw new UserInputException("Appointment end time is required");
        }

        // Ensure that the appointment end time is after the start time
        if (!appointmentRequest.getAppointmentEndTime().isAfter(appointmentRequest.getAppointmentStartTime())) {
            throw new UserInputException("Appointment end time must be after start time");
        }

        // Ensure the appointment is not in the past
        LocalDateTime appointmentDateTime = LocalDateTime.of(appointmentRequest.getAppointmentDate(), appointmentRequest.getAppointmentStartTime());
        if (appointmentDateTime.isBefore(LocalDateTime.now(DateTimeUtility.IST))) {
            throw new UserInputException("Cannot create appointment in the past");
        }

        // Ensure the doctor ID is valid
        if (StringUtils.isBlank(appointmentRequest.getDoctorId())) {
            throw new UserInputException("Doctor ID is required");
        }

        if (StringUtils.isBlank(appointmentRequest.getVendorId())) {
            throw new UserInputException("Vendor ID is required");
        }

        // Check if doctor exists with details
        doctorComponent.getDoctorDetails(appointmentRequest.getDoctorId(), appointmentRequest.getVendorId());
    }

    /**
     * Retrieves the appointment details for a given appointment id.
     * <p>
     * This method fetches the appointment entity associated with the provided appointment id,
     * and returns the details of the appointment in a structured response.
     * If the appointment id is blank, or if no appointment is found for the given id,
     * appropriate exceptions are thrown.
     * </p>
     *
     * @param appointmentId The id of the appointment to retrieve details for.
     * @param doctorId      The id of the doctor requesting the details.
     * @return The details of the appointment represented by a {@link MemberAppointmentDetail}.
     * @throws UserInputException If the appointment id is blank or no appointment is found for the provided id.
     * @throws ForbiddenAccessException If the appointment belongs to another doctor.
     */
    public MemberAppointmentDetail getAppointmentDetails(final String appointmentId, final String doctorId)
            throws ForbiddenAccessException, UserInputException {
        if (StringUtils.isBlank(appointmentId)) {
            throw new UserInputException("Appointment ID cannot be blank");
        }

        // Attempt to fetch the appointment by ID
        Optional<AppointmentEntity> optionalAppointment = appointmentRepository.findById(appointmentId);

        if (optionalAppointment.isPresent()) {
            if (!doctorId.equals(optionalAppointment.get()
                    .getDoctorId())) {
                throw new ForbiddenAccessException("Requested user not allowed to view appointment details");
            }
            // Return the appointment details if found
            return appointmentMapper.toMemberAppointmentDetail(optionalAppointment.get());
        } else {
            throw new UserInputException("No appointment present for provided AppointmentId");
        }
    }

    /**
     * Retrieves the list of family appointments corresponding to a single appointment ID.
     * <p>
     * This method fetches the appointment details using the provided appointment ID.
     * If a family appointment ID is associated with the appointment, it retrieves all appointments
     * related to the family and returns them. If the appointment is not part of a family,
     * only the specific appointment is returned.
     * </p>
     *
     * @param appointmentId The ID of the appointment for which the family appointments are to be retrieved.
     * @param doctorId      The ID of the doctor requesting the appointments.
     * @return A list of {@link MemberAppointmentDetail} representing the family appointments
     *         or a single appointment if there is no family association.
     * @throws UserInputException If no appointment is found with the provided appointment ID.
     * @throws ForbiddenAccessException If the appointment belongs to another doctor.
     */
    public List<MemberAppointmentDetail> getFamilyAppointmentsFromSingleAppointment(final String appointmentId, final String doctorId)
            throws UserInputException, ForbiddenAccessException {
        List<MemberAppointmentDetail> appointments = new ArrayList<>();

        // Fetch the appointment details using the provided appointment ID
        Optional<AppointmentEntity> optionalAppointment = appointmentRepository.findById(appointmentId);

        if (optionalAppointment.isPresent()) {
            if (!doctorId.equals(optionalAppointment.get()
                    .getDoctorId())) {
                throw new ForbiddenAccessException("Requested user not allowed to view appointment details");
            }
            String familyAppointmentId = optionalAppointment.get()
                    .getFamilyAppointmentId();

            // If the appointment is part of a family, fetch all related family appointments
            if (StringUtils.isNotBlank(familyAppointmentId)) {
                Optional<List<AppointmentEntity>> allAppointments = appointmentRepository.findAllByFamilyAppointmentId(familyAppointmentId);
                appointments = allAppointments.orElse(new ArrayList<>())
                        .stream()
                        .map(app -> appointmentMapper.toMemberAppointmentDetail(app))
                        .collect(Collectors.toList());
            } else {
                // If it's a single appointment, add it to the list
                appointments.add(appointmentMapper.toMemberAppointmentDetail(optionalAppointment.get()));
            }
        } else {
            throw new UserInputException("No appointment present for provided AppointmentId");
        }

        return appointments; // Return the list of appointments
    }

    /**
     * Creates family appointments based on the provided family appointment request.
     * <p>
     * This method iterates over the members of the family appointment request, retrieves
     * relevant details from the database, and creates appointments for each member. For each
     * member, it fetches the patient's information and the associated family details. It then
     * creates an appointment entity, saves it to the database, and also processes any reports
     * associated with the appointment.
     * </p>
     *
     * @param familyAppointmentRequest The request containing the family appointment details.
     * @param familyAppointment        The response object where the results (success or failure) of the appointment creation are stored.
     * @param vendorId                 The ID of the vendor making the request.
     * @throws UserInputException If an appointment slot is no longer available.
     */
    private void createFamilyAppointmentsInRds(final FamilyAppointmentRequest familyAppointmentRequest,
                                               final FamilyAppointmentDetail familyAppointment,
                                               final String vendorId) throws UserInputException {
        String familyAppointmentId = UUID.randomUUID().toString();
        // Iterate over each member in the family appointment request
        for (MemberAppointmentDetailRequest memberRequest : familyAppointmentRequest.getMembers()) {
            // Retrieve the patient entity from the repository using vendor id and patient id
            PatientEntity patientEntity = patientRepository.findByVendorIdAndId(vendorId, memberRequest.getPatientId())
                    .orElse(null);

            if (null != patientEntity) {
                // Retrieve the family entity using the external family id
                FamilyDetailEntity savedFamilyEntity = familyDetailRepository.findByExternalFamilyId(familyAppointmentRequest.getGroupId())
                        .orElse(null);

                try {
                    // Create appointment entity from the family appointment request and save it to the database
                    String appointmentId = UUID.randomUUID().toString();
                    AppointmentEntity appointmentEntity = appointmentMapper.toAppointmentEntity(familyAppointmentRequest, memberRequest);
                    appointmentEntity.setId(appointmentId);
                    appointmentEntity.setVendorId(vendorId);
                    appointmentEntity.setIsActive(true);
                    appointmentEntity.setFamilyAppointmentId(familyAppointmentId);

                    // Set the family ID only if a valid savedFamilyEntity is found
                    if (null != savedFamilyEntity) {
                        appointmentEntity.setGroupId(savedFamilyEntity.getId());
                    }

                    appointmentRepository.saveAndFlush(appointmentEntity); // Save the appointment entity

                    // Save any reports associated with the patient's appointment
                    for (String report : memberRequest.getReportLinks()) {
                        String documentGroupId = UUID.randomUUID().toString();
                        PatientDocumentEntity documentEntity = appointmentMapper.toPatientDocumentEntity(familyAppointmentRequest, memberRequest, report);
                        documentEntity.setDocumentGroupId(documentGroupId);
                        documentEntity.setAppointment(appointmentEntity); // Associate with the created appointment
                        patientDocumentRepository.save(documentEntity); // Save the document entity
                    }

                    // Convert the created appointment entity to a response detail and set it in the response
                    MemberAppointmentDetail memberAppointmentDetail = appointmentMapper.toMemberAppointmentDetail(appointmentEntity);
                    memberAppointmentDetail.setExternalPatientId(patientEntity.getRemotePatientId());
                    MemberAppointmentResponse response = getParticularResponseFromList(familyAppointment, memberRequest.getPatientId());
                    response.setData(memberAppointmentDetail);  // Set the data for the response
                } catch (DataIntegrityViolationException e) {
                    log.error("Database prevented overlapping appointment for patient {}: {}", 
                            memberRequest.getPatientId(), e.getMessage());
                    throw new UserInputException("Appointment slot for patient " + memberRequest.getPatientId() + 
                            " is no longer available. Please select another time slot.");
                }

            }
        }
    }

    /**
     * Checks if the patients in the family appointment request exist in the database.
     * <p>
     * This method verifies the existence of the family group and the associated patients in the database.
     * If any patient does not exist, the corresponding appointment response is marked as an error.
     * </p>
     *
     * @param familyAppointmentRequest    The request containing the family appointment details.
     * @param familyAppointmentResponse   The response object where the results (error statuses) of the patient existence check are stored.
     * @param vendorId                    The ID of the vendor making the request.
     * @throws UserInputException If the family does not exist.
     */
    private void checkIfPatientExistInDb(final FamilyAppointmentRequest familyAppointmentRequest,
                                         final FamilyAppointmentDetail familyAppointmentResponse,
                                         final String vendorId) throws UserInputException {
        Optional<FamilyDetailEntity> savedFamilyEntity = familyDetailRepository.findByExternalFamilyId(familyAppointmentRequest.getGroupId());
        if (!savedFamilyEntity.isPresent()) {
            throw new UserInputException("Family with ID " + familyAppointmentRequest.getGroupId() + " does not exist.");
        }
        familyAppointmentResponse.setGroupId(savedFamilyEntity.get()
                .getExternalFamilyId());
        // Iterate over each member of the family appointment request
        for (MemberAppointmentDetailRequest memberRequest : familyAppointmentRequest.getMembers()) {
            // Retrieve the patient entity from the repository using vendor id and patient id
            Optional<PatientEntity> optionalEntity = patientRepository.findByVendorIdAndId(vendorId, memberRequest.getPatientId());

            if (!optionalEntity.isPresent()) {
                // If the patient is not found, mark the corresponding response as an error
                MemberAppointmentResponse response = getParticularResponseFromList(familyAppointmentResponse, memberRequest.getPatientId());
                ApiResponseStatus error = new ApiResponseStatus(403, "Patient does not exists", "Not Found");
                response.setError(error);  // Set the error details in the response
            }
        }
    }

    /**
     * Validates the family appointment request.
     * <p>
     * This method verifies that the doctor from the request exists for the vendor
     * by calling the doctor component.
     * </p>
     *
     * @param familyAppointmentRequest    The request containing the family appointment details.
     * @param doctorId                    The ID of the doctor making the appointment.
     * @param vendorId                    The ID of the vendor making the request.
     * @throws UserInputException If the doctor details are invalid.
     */
    private void validateFamilyAppointmentRequest(final FamilyAppointmentRequest familyAppointmentRequest,
                                                  final String doctorId,
                                                  final String vendorId) throws UserInputException {
        // Check if the doctor exists with the given doctor ID
        doctorComponent.getDoctorDetails(familyAppointmentRequest.getDoctorId(), vendorId);
    }

    /**
     * Sanitizes the family appointment request data.
     * <p>
     * Currently this method does nothing; it is the place to clean or process the data
     * in the request before further processing.
     * </p>
     *
     * @param familyAppointmentRequest    The request containing the family appointment details.
     */
    private void sanitizeFamilyAppointmentData(final FamilyAppointmentRequest familyAppointmentRequest) {
    }

    /**
     * Retrieves a particular response from the list of member appointment responses based on the patient ID.
     * <p>
     * This method iterates over the list of family appointment responses and checks if any response
     * matches the provided patient ID. If a match is found, it returns the corresponding response.
     * If no match is found, a new response is created with the provided patient ID and added to the list.
     * </p>
     *
     * @param appointmentDetails   The family appointment response object containing the list of member appointment responses.
     * @param patientId            The ID of the patient whose response is to be retrieved.
     * @return The response corresponding to the specified patient ID.
     */
    private MemberAppointmentResponse getParticularResponseFromList(final FamilyAppointmentDetail appointmentDetails, final String patientId) {
        // Iterate over the list of member appointment responses to find a match for the patient ID
        for (MemberAppointmentResponse response : appointmentDetails.getMembers()) {
            if (patientId.equals(response.getData()
                    .getPatientId())) {
                return response;  // Return the matching response
            }
        }

        // If no match is found, create a new response and add it to the list
        MemberAppointmentResponse response = new MemberAppointmentResponse();
        response.setData(new MemberAppointmentDetail());
        response.getData()
                .setPatientId(patientId);  // Set the patient ID in the new response
        appointmentDetails.getMembers()
                .add(response);  // Add the new response to the list
        return response;  // Return the newly created response
    }

    /**
     * Searches for appointments based on the provided search criteria.
     * <p>
     * This method validates the search parameters such as limit, offset, and sorting
     * before executing the search. It then delegates the actual search to the
     * {@link SqlRepository#searchAppointments(SearchAppointmentRequest)} method.
     * </p>
     *
     * @param appointmentRequest The request object containing criteria to filter the appointments.
     * @return A {@link DataTableResponse} containing the list of matching appointments.
     * @throws UserInputException If the provided request parameters are invalid.
     */
    public DataTableResponse<List<AppointmentSearchResponseEntity>> searchAppointment(final SearchAppointmentRequest appointmentRequest,
                                                                                      final String doctorId) throws UserInputException {
        // Validate limit and offset for pagination purposes
        validateLimitOffset(appointmentRequest.getLimit(), appointmentRequest.getOffset());

        // Validate the orderBy field to ensure it's correct
        validateOrderBy(appointmentRequest.getOrderBy());

        // Set the sortBy field based on the enum value
        appointmentRequest.setSortBy(SortFieldEnum.getColumnNameFromSortBy(appointmentRequest.getSortBy()));

        // Default the sortBy field to the appointment time if not provided
        if (StringUtils.isBlank(appointmentRequest.getSortBy())) {
            appointmentRequest.setSortBy(SortFieldEnum.APPOINTMENT_TIME.column());
        }
        appointmentRequest.setDoctorId(doctorId);

        // Perform the search via the SQL repository and return the result
        return sqlRepository.searchAppointments(appointmentRequest);
    }

    /**
     * Cancels all appointments for a given appointment ID.
     * <p>
     * This method marks inactive all appointment entities associated with the provided appointment
     * ID, provided they belong to the given vendor. If no ID is provided or no appointments are
     * found with the given ID, a {@link UserInputException} is thrown.
     * </p>
     *
     * @param refAppointmentId The ID of the appointment to be cancelled.
     * @param vendorId         The ID of the vendor owning the appointments.
     * @throws UserInputException If no ID is provided or no appointments are found with the given ID.
     * @throws ForbiddenAccessException If an appointment belongs to another vendor.
     */
    @Transactional
    public void cancelGroupAppointment(final String refAppointmentId, final String vendorId) throws ForbiddenAccessException, UserInputException {
        if (StringUtils.isNotBlank(refAppointmentId)) {
            // Fetch all appointments associated with the provided ID
            Optional<List<AppointmentEntity>> allAppointments = appointmentRepository.findAllByVendorAppointmentId(refAppointmentId);

            if (allAppointments.isPresent()) {
                // Mark all fetched appointments inactive
                for (AppointmentEntity entity : allAppointments.get()) {
                    if (null != vendorId && vendorId.equals(entity.getVendorId())) {
                        entity.setIsActive(false);
                        appointmentRepository.save(entity);
                    } else {
                        throw new ForbiddenAccessException("User forbidden for updating appointment");
                    }
                }
            } else {
                // If no appointments are found, throw an exception
                throw new UserInputException("No appointments found for appointment Id " + refAppointmentId);
            }
        } else {
            throw new UserInputException("No appointments Id provided");
        }
    }

    /**
     * Returns the booking slots for a doctor within an optional window.
     *
     * <p>Working ranges for each day of the window are the doctor's weekly schedule plus any
     * available schedule overrides. When the request leaves them unset, the window starts now and
     * ends at the end of the start's date, and a missing or too short slot duration is replaced by
     * the doctor's configured appointment slot. Each slot carries an {@code available} flag, which
     * is {@code false} when the slot starts in the past or overlaps a leave range or an active
     * appointment.</p>
     *
     * @param request slot-search window and duration
     * @return the doctor's slots in the window, with unavailable slots flagged
     * @throws UserInputException if the default slot duration cannot be resolved
     * @throws ForbiddenAccessException if access is denied
     */
    public List<AppointmentTimeSlot> getDoctorAvailableSlots(AppointmentSlotsSearchRequest request)
            throws UserInputException, ForbiddenAccessException {
        LocalDateTime now = LocalDateTime.now(DateTimeUtility.IST);
        applySlotSearchDefaults(request, now);

        String doctorId = request.getDoctorId();
        LocalDate firstDay = request.getStartDateTime().toLocalDate();
        LocalDate lastDay = request.getEndDateTime().toLocalDate();

        // Load schedule data for the whole window up front.
        Map<String, List<DoctorWeeklyScheduleEntity>> weeklyByDay = doctorWeeklyScheduleRepository
                .findAllByDoctorId(doctorId)
                .stream()
                .collect(Collectors.groupingBy(w -> w.getDayOfWeek()
                        .name()));
        Map<LocalDate, List<DoctorScheduleOverrideEntity>> overridesByDate = doctorScheduleOverrideRepository
                .findAllByDoctorIdAndOverrideDateBetween(doctorId, firstDay, lastDay)
                .stream()
                .collect(Collectors.groupingBy(DoctorScheduleOverrideEntity::getOverrideDate));
        List<TimeRange> bookedRanges = bookedRanges(doctorId, firstDay.atStartOfDay(), request.getEndDateTime());

        List<AppointmentTimeSlot> slots = new ArrayList<>();
        for (LocalDate day = firstDay; !day.isAfter(lastDay); day = day.plusDays(1)) {
            List<DoctorScheduleOverrideEntity> dayOverrides = overridesByDate.getOrDefault(day, Collections.emptyList());
            List<TimeSlot> workingRanges = workingRanges(weeklyByDay.getOrDefault(day.getDayOfWeek()
                            .name(), Collections.emptyList()),
                    dayOverrides);
            List<TimeSlot> leaveRanges = leaveRanges(dayOverrides);
            for (TimeSlot range : mergeTimeRanges(workingRanges)) {
                slots.addAll(slotsInRange(day, range, request.getSlotDurationMinutes(), leaveRanges, bookedRanges, now));
            }
        }

        return slots;
    }

    /**
     * Fills any unset slot-search window bounds and the slot duration: window start = now, window
     * end = start's date at end of day, and a missing or shorter-than-minimum slot duration = the
     * doctor's configured appointment slot.
     */
    private void applySlotSearchDefaults(final AppointmentSlotsSearchRequest request, final LocalDateTime now)
            throws UserInputException {
        if (null == request.getStartDateTime()) {
            request.setStartDateTime(now);
        }
        if (null == request.getEndDateTime()) {
            request.setEndDateTime(request.getStartDateTime()
                    .toLocalDate()
                    .atTime(LocalTime.MAX));
        }
        if (null == request.getSlotDurationMinutes() || request.getSlotDurationMinutes() < MIN_SLOT_DURATION_MINUTES) {
            request.setSlotDurationMinutes(
                    appointmentScheduleComponent.getDefaultAppointmentSlot(request.getDoctorId(), getVendorId()));
        }
    }

    /** The doctor's existing bookings inside the window, as materialised datetime ranges. */
    private List<TimeRange> bookedRanges(final String doctorId, final LocalDateTime start, final LocalDateTime end) {
        return appointmentRepository.findActiveAppointmentsInWindow(doctorId, start, end)
                .stream()
                .filter(appt -> appt.getAppointmentStart() != null && appt.getAppointmentEnd() != null)
                .map(appt -> new TimeRange(appt.getAppointmentStart(), appt.getAppointmentEnd()))
                .collect(Collectors.toList());
    }

    /** A day's working ranges: its weekly-schedule windows plus any extra availability overrides. */
    private static List<TimeSlot> workingRanges(final List<DoctorWeeklyScheduleEntity> weekly,
                                                final List<DoctorScheduleOverrideEntity> overrides) {
        List<TimeSlot> ranges = new ArrayList<>();
        for (DoctorWeeklyScheduleEntity ws : weekly) {
            ranges.add(new TimeSlot(ws.getStartTime(), ws.getEndTime()));
        }
        for (DoctorScheduleOverrideEntity ov : overrides) {
            if (Boolean.TRUE.equals(ov.getAvailable())) {
                ranges.add(new TimeSlot(ov.getStartTime(), ov.getEndTime()));
            }
        }
        return ranges;
    }

    /** A day's leave ranges (blocked time) taken from its not-available override records. */
    private static List<TimeSlot> leaveRanges(final List<DoctorScheduleOverrideEntity> overrides) {
        return overrides.stream()
                .filter(ov -> !Boolean.TRUE.equals(ov.getAvailable()))
                .map(ov -> new TimeSlot(ov.getStartTime(), ov.getEndTime()))
                .collect(Collectors.toList());
    }

    /**
     * Cuts a working range into fixed-duration slots, dropping any slot with no room for a full
     * appointment, and flags each slot: available=false when it starts in the past or overlaps a
     * leave or booked range. A midnight range end is treated as the start of the next day.
     */
    private static List<AppointmentTimeSlot> slotsInRange(final LocalDate day,
                                                          final TimeSlot range,
                                                          final int durationMinutes,
                                                          final List<TimeSlot> leaveRanges,
                                                          final List<TimeRange> bookedRanges,
                                                          final LocalDateTime now) {
        LocalDateTime rangeStart = LocalDateTime.of(day, range.getStartTime());
        LocalDateTime rangeEnd = range.getEndTime()
                .equals(LocalTime.MIDNIGHT) ? LocalDateTime.of(day.plusDays(1), LocalTime.MIDNIGHT)
                : LocalDateTime.of(day, range.getEndTime());

        List<AppointmentTimeSlot> slots = new ArrayList<>();
        LocalDateTime slotStart = rangeStart;
        LocalDateTime slotEnd = slotStart.plusMinutes(durationMinutes);
        while (!slotEnd.isAfter(rangeEnd)) {
            boolean available = !slotStart.isBefore(now)
                    && !overlapsLeave(slotStart.toLocalTime(), slotEnd.toLocalTime(), leaveRanges)
                    && !overlapsBooking(slotStart, slotEnd, bookedRanges);

            slots.add(AppointmentTimeSlot.builder()
                    .date(DateTimeUtility.formattedStringFromTemporal(day, "dd-MMM-yyyy"))
                    .startTime(DateTimeUtility.formattedStringFromTemporal(slotStart, "dd-MMM-yyyy HH:mm:ss"))
                    .endTime(DateTimeUtility.formattedStringFromTemporal(slotEnd, "dd-MMM-yyyy HH:mm:ss"))
                    .available(available)
                    .build());
            slotStart = slotEnd;
            slotEnd = slotStart.plusMinutes(durationMinutes);
        }
        return slots;
    }

    /** Whether a slot time-range overlaps any leave range on the same day (end-of-day aware). */
    private static boolean overlapsLeave(final LocalTime slotStart,
                                         final LocalTime slotEnd,
                                         final List<TimeSlot> leaveRanges) {
        return leaveRanges.stream()
                .anyMatch(leave -> DateTimeUtility.isTimeOverlapping(slotStart, asEndOfDay(slotEnd), leave.getStartTime(),
                        asEndOfDay(leave.getEndTime())));
    }

    /** Whether a datetime slot overlaps any booked range (half-open interval). */
    private static boolean overlapsBooking(final LocalDateTime slotStart,
                                           final LocalDateTime slotEnd,
                                           final List<TimeRange> bookedRanges) {
        return bookedRanges.stream()
                .anyMatch(booked -> slotStart.isBefore(booked.end) && slotEnd.isAfter(booked.start));
    }

    /**
     * Returns the availability windows for a doctor on a date — the doctor's weekly schedule for
     * that day plus available overrides, merged, minus any not-available overrides, returned as
     * contiguous {@code available} windows. This is windows, not fixed-duration slots. Returns an
     * empty list when nothing is working that day.
     * <p>
     * Dates are formatted as {@code dd-MMM-yyyy} and times as {@code HH:mm:ss}; a midnight end is
     * returned as {@code 24:00:00}.
     *
     * @param doctorId     the doctor to resolve availability for
     * @param scheduleDate the calendar date to resolve; today when null
     * @return open {@link AppointmentTimeSlot} windows (each with date, start/end, available=true)
     * @throws UserInputException if {@code doctorId} is blank
     */
    public List<AppointmentTimeSlot> getDoctorAvailabilityWindows(final String doctorId, LocalDate scheduleDate)
            throws UserInputException {
        if (StringUtils.isBlank(doctorId)) {
            throw new UserInputException("Doctor ID is required");
        }
        if (null == scheduleDate) {
            scheduleDate = LocalDate.now(DateTimeUtility.IST);
        }

        List<DoctorWeeklyScheduleEntity> weeklySchedules = doctorWeeklyScheduleRepository.findAllByDoctorId(doctorId);

        String dayName = scheduleDate.getDayOfWeek()
                .name();
        List<TimeSlot> workingRanges = weeklySchedules.stream()
                .filter(ws -> ws.getDayOfWeek() != null && dayName.equals(ws.getDayOfWeek()
                        .name()))
                .map(ws -> new TimeSlot(ws.getStartTime(), ws.getEndTime()))
                .collect(Collectors.toList());

        List<DoctorScheduleOverrideEntity> overrides = doctorScheduleOverrideRepository
                .findAllByDoctorIdAndOverrideDateBetween(doctorId, scheduleDate, scheduleDate);
        List<TimeSlot> blockerOverrides = new ArrayList<>();
        for (DoctorScheduleOverrideEntity ov : overrides) {
            if (Boolean.TRUE.equals(ov.getAvailable())) {
                workingRanges.add(new TimeSlot(ov.getStartTime(), ov.getEndTime()));
            } else {
                blockerOverrides.add(new TimeSlot(ov.getStartTime(), ov.getEndTime()));
            }
        }

        List<TimeSlot> mergedWorkingRanges = mergeTimeRanges(workingRanges);
        List<TimeSlot> availabilityRanges = subtractBlockers(mergedWorkingRanges, blockerOverrides);

        List<AppointmentTimeSlot> result = new ArrayList<>();
        String dateStr = DateTimeUtility.formattedStringFromTemporal(scheduleDate, "dd-MMM-yyyy");
        for (TimeSlot range : availabilityRanges) {
            String endTime = LocalTime.MIDNIGHT.equals(range.getEndTime()) ? "24:00:00"
                    : DateTimeUtility.formattedStringFromTemporal(range.getEndTime(), "HH:mm:ss");
            result.add(AppointmentTimeSlot.builder()
                    .date(dateStr)
                    .startTime(DateTimeUtility.formattedStringFromTemporal(range.getStartTime(), "HH:mm:ss"))
                    .endTime(endTime)
                    .available(true)
                    .build());
        }
        return result;
    }

    /**
     * From {@code doctorIds}, returns the subset that has at least one free slot on {@code date}
     * after now: the doctor's weekly schedule plus available overrides, minus not-available
     * overrides and active appointments, cut into slots of the doctor's configured duration
     * (at least {@value #MIN_SLOT_DURATION_MINUTES} minutes) for the caller's vendor. Doctors whose
     * slot duration cannot be resolved are logged and skipped.
     *
     * @param doctorIds candidate doctor ids
     * @param date      the calendar date to check
     * @return the candidates with at least one free slot on {@code date}; empty when
     *         {@code doctorIds} is empty or {@code date} is null
     */
    public Set<String> filterDoctorsWithFreeSlot(final List<String> doctorIds, final LocalDate date) {
        Set<String> withFreeSlot = new LinkedHashSet<>();
        if (CollectionUtils.isEmpty(doctorIds) || date == null) {
            return withFreeSlot;
        }
        LocalDateTime now = LocalDateTime.now(DateTimeUtility.IST);
        LocalDateTime dayStart = date.atStartOfDay();
        LocalDateTime dayEnd = date.atTime(LocalTime.MAX);

        // Load schedules, overrides and appointments for all candidates in bulk.
        Map<String, List<DoctorWeeklyScheduleEntity>> weeklyByDoctor = doctorWeeklyScheduleRepository
                .findAllByDoctorIdIn(doctorIds)
                .stream()
                .filter(w -> date.getDayOfWeek()
                        .equals(w.getDayOfWeek()))
                .collect(Collectors.groupingBy(DoctorWeeklyScheduleEntity::getDoctorId));
        Map<String, List<DoctorScheduleOverrideEntity>> overridesByDoctor = doctorScheduleOverrideRepository
                .findAllByDoctorIdInAndOverrideDate(doctorIds, date)
                .stream()
                .collect(Collectors.groupingBy(DoctorScheduleOverrideEntity::getDoctorId));
        Map<String, List<AppointmentEntity>> appointmentsByDoctor = appointmentRepository
                .findActiveAppointmentsInWindowForDoctors(doctorIds, dayStart, dayEnd)
                .stream()
                .collect(Collectors.groupingBy(AppointmentEntity::getDoctorId));

        for (String doctorId : doctorIds) {
            int slotDuration;
            try {
                slotDuration = appointmentScheduleComponent.getDefaultAppointmentSlot(doctorId, getVendorId());
            } catch (UserInputException e) {
                log.warn("Skipping doctor {} in availability filter: {}", doctorId, e.getMessage());
                continue;
            }
            if (slotDuration < MIN_SLOT_DURATION_MINUTES) {
                slotDuration = MIN_SLOT_DURATION_MINUTES;
            }
            if (hasFreeSlot(date, now, slotDuration,
                    weeklyByDoctor.getOrDefault(doctorId, Collections.emptyList()),
                    overridesByDoctor.getOrDefault(doctorId, Collections.emptyList()),
                    appointmentsByDoctor.getOrDefault(doctorId, Collections.emptyList()))) {
                withFreeSlot.add(doctorId);
            }
        }
        return withFreeSlot;
    }

    /**
     * Whether there is at least one free slot on {@code date} that starts no earlier than
     * {@code now}: the working ranges (weekly schedule plus available overrides) are cut into
     * fixed {@code slotDuration} slots, and a slot is blocked when it overlaps a not-available
     * override or one of the given appointments.
     */
    private boolean hasFreeSlot(final LocalDate date,
                                final LocalDateTime now,
                                final int slotDuration,
                                final List<DoctorWeeklyScheduleEntity> weekly,
                                final List<DoctorScheduleOverrideEntity> overrides,
                                final List<AppointmentEntity> appointments) {
        List<TimeSlot> blockerOverrides = new ArrayList<>();
        List<TimeSlot> workingRanges = weekly.stream()
                .map(ws -> new TimeSlot(ws.getStartTime(), ws.getEndTime()))
                .collect(Collectors.toList());
        for (DoctorScheduleOverrideEntity ov : overrides) {
            if (Boolean.TRUE.equals(ov.getAvailable())) {
                workingRanges.add(new TimeSlot(ov.getStartTime(), ov.getEndTime()));
            } else {
                blockerOverrides.add(new TimeSlot(ov.getStartTime(), ov.getEndTime()));
            }
        }
        if (workingRanges.isEmpty()) {
            return false;
        }
        // Booked ranges as datetimes
        List<TimeRange> appointmentBlocks = appointments.stream()
                .filter(a -> a.getAppointmentStart() != null && a.getAppointmentEnd() != null)
                .map(a -> new TimeRange(a.getAppointmentStart(), a.getAppointmentEnd()))
                .collect(Collectors.toList());

        for (TimeSlot range : mergeTimeRanges(workingRanges)) {
            LocalDateTime rangeEndDt = LocalDateTime.of(date, range.getEndTime());
            if (range.getEndTime()
                    .equals(LocalTime.MIDNIGHT)) {
                rangeEndDt = rangeEndDt.plusDays(1);
            }
            LocalDateTime slotStartDt = LocalDateTime.of(date, range.getStartTime());
            while (!slotStartDt.plusMinutes(slotDuration)
                    .isAfter(rangeEndDt)) {
                LocalDateTime slotEndDt = slotStartDt.plusMinutes(slotDuration);
                boolean blocked = false;
                for (TimeSlot blocker : blockerOverrides) {
                    if (DateTimeUtility.isTimeOverlapping(slotStartDt.toLocalTime(),
                            asEndOfDay(slotEndDt.toLocalTime()), blocker.getStartTime(),
                            asEndOfDay(blocker.getEndTime()))) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    for (TimeRange appt : appointmentBlocks) {
                        if (slotStartDt.isBefore(appt.end) && slotEndDt.isAfter(appt.start)) {
                            blocked = true;
                            break;
                        }
                    }
                }
                if (!blocked && !slotStartDt.isBefore(now)) {
                    return true;
                }
                slotStartDt = slotEndDt;
            }
        }
        return false;
    }

    /** Mark a single appointment inactive. Throws if the appointment is not found. */
    @Transactional
    public void markAppointmentInactive(String appointmentId) throws UserInputException {
        if (StringUtils.isNotBlank(appointmentId)) {
            Optional<AppointmentEntity> appointmentEntity = appointmentRepository.findById(appointmentId);
            if (!appointmentEntity.isPresent()) {
                throw new UserInputException("No appointments found for appointment Id " + appointmentId);
            }
            AppointmentEntity entity = appointmentEntity.get();
            entity.setIsActive(false);
            appointmentRepository.save(entity);
        } else {
            log.info("No appointmentId Passed fro mark inactive");
        }
    }

    /**
     * A half-open booked interval materialised from a stored appointment.
     */
    private static class TimeRange {
        LocalDateTime start;
        LocalDateTime end;

        TimeRange(LocalDateTime start, LocalDateTime end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Merges overlapping or adjacent time ranges into a single, continuous list.
     * Ranges are half-open: [start, end).
     *
     * @param ranges The list of TimeRanges to merge.
     * @return The merged list of TimeRanges.
     */
    private List<TimeSlot> mergeTimeRanges(List<TimeSlot> ranges) {
        if (CollectionUtils.isEmpty(ranges))
            return ranges;

        Collections.sort(ranges);

        List<TimeSlot> merged = new ArrayList<>();
        TimeSlot current = ranges.get(0);

        for (int i = 1; i < ranges.size(); i++) {
            TimeSlot next = ranges.get(i);

            // Overlapping or adjacent ranges are merged; otherwise current is finalized and a new one started.
            if (asEndOfDay(current.getEndTime())
                    .isAfter(next.getStartTime()) || current.getEndTime()
                    .equals(next.getStartTime())) {
                // Merge if current's end is after or equal to next's start
                if (asEndOfDay(next.getEndTime())
                        .isAfter(asEndOfDay(current.getEndTime()))) {
                    current.setEndTime(next.getEndTime());
                }
            } else {
                merged.add(current);
                current = next;
            }
        }
        merged.add(current);
        return merged;
    }

    /**
     * Subtracts a list of blocker ranges from a list of working ranges.
     *
     * @param workingRanges The list of working ranges.
     * @param blockers      The list of blocker ranges to subtract.
     * @return A new list of ranges representing the available time after subtraction.
     */
    private List<TimeSlot> subtractBlockers(final List<TimeSlot> workingRanges, final List<TimeSlot> blockers) {
        if (CollectionUtils.isEmpty(blockers))
            return workingRanges;

        List<TimeSlot> mergedBlockers = mergeTimeRanges(new ArrayList<>(blockers));
        List<TimeSlot> result = new ArrayList<>();

        for (TimeSlot range : workingRanges) {
            LocalTime rangeEnd = asEndOfDay(range.getEndTime());
            LocalTime cursor = range.getStartTime();
            for (TimeSlot blocker : mergedBlockers) {
                LocalTime blockerStart = blocker.getStartTime();
                // A midnight end would sort before the range start and be skipped below;
                // treat it as end-of-day so it correctly clips the working range.
                LocalTime blockerEnd = asEndOfDay(blocker.getEndTime());

                // Skip blockers entirely before the current cursor
                if (!blockerEnd.isAfter(cursor)) {
                    continue;
                }
                // Stop when the blocker starts at or after the working range end
                if (!blockerStart.isBefore(rangeEnd)) {
                    break;
                }
                // Add the segment before the blocker
                if (blockerStart.isAfter(cursor)) {
                    result.add(new TimeSlot(cursor, blockerStart));
                }
                // Advance the cursor past the blocker
                cursor = blockerEnd;
            }

            // Add the final segment after the last blocker
            if (cursor.isBefore(rangeEnd)) {
                result.add(new TimeSlot(cursor, LocalTime.MAX.equals(rangeEnd) ? LocalTime.MIDNIGHT : rangeEnd));
            }
        }
        return result;
    }

    /**
     * Normalizes a time to "end-of-day" semantics for interval math.
     * LocalTime.MIDNIGHT (00:00:00) as an end time is semantically 24:00:00;
     * clamp it to LocalTime.MAX so it is treated as the end of the day rather
     * than the start of it.
     */
    private static LocalTime asEndOfDay(final LocalTime time) {
        return LocalTime.MIDNIGHT.equals(time) ? LocalTime.MAX : time;
    }

    /**
     * Sends appointment reminders to patients for appointments occurring within the specified time window.
     *
     * @param windowStart The start of the time window in milliseconds since epoch.
     * @param windowEnd   The end of the time window in milliseconds since epoch.
     */
    public void sendAppointmentNotification(final long windowStart, final long windowEnd) {
        log.info("Starting appointment reminder notifications for window: {} to {}", windowStart, windowEnd);
        LocalDateTime startDateTime = DateTimeUtility.localDateTimeFromMillis(windowStart);
        LocalDateTime endDateTime = DateTimeUtility.localDateTimeFromMillis(windowEnd);
        // Fetch all active appointments that start within the notification window
        List<AppointmentEntity> appointments = appointmentRepository.findAllByAppointmentStartBetweenAndIsActiveTrue(startDateTime, endDateTime);

        if (CollectionUtils.isEmpty(appointments)) {
            log.info("No appointments found in the given window for notifications.");
            return;
        }

        log.info("Found {} appointments for notifications.", appointments.size());

        Set<AppointmentNotificationVO> notifications = new HashSet<>();
        for (AppointmentEntity appointment : appointments) {
            try {
                Optional<PatientEntity> patientOpt = patientRepository.findById(appointment.getPatientId());
                DoctorDetails doctorDetails = doctorComponent.getDoctorDetails(appointment.getDoctorId(), appointment.getVendorId());
                if (patientOpt.isPresent() && doctorDetails != null) {
                    PatientEntity patient = patientOpt.get();
                    AppointmentNotificationVO notificationVO = AppointmentNotificationVO.builder()
                            .patientName(patient.getFirstName() + " " + patient.getLastName())
                            .patientPhone(patient.getPhone())
                            .doctorName(doctorDetails.getFirstName() + " " + doctorDetails.getLastName())
                            .startTime(DateTimeUtility.formattedStringFromTemporal(appointment.getAppointmentStart(), "dd-MMM-yyyy, HH:mm"))
                            .vendorId(appointment.getVendorId())
                            .build();
                    notifications.add(notificationVO);
                } else {
                    log.warn("Missing patient or doctor details for Appointment ID: {}", appointment.getId());
                }
            } catch (Exception e) {
                log.error("Failed to build notification data for appointment ID: {}", appointment.getId(), e);
            }
        }

        if (CollectionUtils.isNotEmpty(notifications)) {
            msg91Repository.sendAppointmentReminderToPatient(notifications);
            log.info("Successfully dispatched {} appointment reminders for processing.", notifications.size());
        }
    }
}
