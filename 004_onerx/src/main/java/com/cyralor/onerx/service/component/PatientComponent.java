/*
 * Handles the patient endpoints: it creates, reads and deletes patients and family groups, stores
 * patient documents, vitals, preventive-care records and medical history, and passes patient
 * search to a SQL repository. Most public methods run in the same order: trim and fill in the
 * incoming request, validate it against the repositories, map it to an entity with a mapper and
 * save it, then map the saved entity back to a response object. Vendor scoping is passed in as a
 * vendorId argument, and some checks skip the ownership test when that id is blank or null.
 * Document files go through the file storage component under one folder, while their rows live in
 * the document repository. File and row are created and deleted in step. Paging, ordering, email,
 * phone and specification helpers such as validatePageFilter and join are inherited from
 * UserContext.
 */
package com.cyralor.onerx.service.component;

import com.google.common.base.Splitter;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.PaginatedResponseEntity;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.patient.CreatePatientRequest;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.patient.PatientHistoryDetails;
import com.cyralor.onerx.model.patient.PatientHistoryDetailsRequest;
import com.cyralor.onerx.model.patient.PatientResponse;
import com.cyralor.onerx.model.patient.PreventiveCareDetails;
import com.cyralor.onerx.model.patient.PreventiveCareDetailsRequest;
import com.cyralor.onerx.model.patient.UpdatePatientRequest;
import com.cyralor.onerx.model.patient.document.CreatePatientDocumentRequest;
import com.cyralor.onerx.model.patient.document.PatientDocumentDetail;
import com.cyralor.onerx.model.patient.group.CreateGroupPatients;
import com.cyralor.onerx.model.patient.group.CreateGroupPatientsRequest;
import com.cyralor.onerx.model.patient.group.FamilyPatientDetails;
import com.cyralor.onerx.model.patient.vital.PatientVitalDetails;
import com.cyralor.onerx.model.patient.vital.PatientVitalsRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.SearchPatientRequest;
import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import com.cyralor.onerx.service.entity.AppointmentEntity;
import com.cyralor.onerx.service.entity.FamilyDetailEntity;
import com.cyralor.onerx.service.entity.PatientDocumentEntity;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.PatientHistoryEntity;
import com.cyralor.onerx.service.entity.PatientPreventiveCareEntity;
import com.cyralor.onerx.service.entity.PatientVitalsEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.entity.VendorPreventiveCareEntity;
import com.cyralor.onerx.service.mapper.PatientDocumentMapper;
import com.cyralor.onerx.service.mapper.PatientMapper;
import com.cyralor.onerx.service.mapper.PreventiveCareMapper;
import com.cyralor.onerx.service.mapper.VendorPreventiveCareMapper;
import com.cyralor.onerx.service.mapper.VitalMapper;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;
import com.cyralor.onerx.service.pojo.specification.patient.PatientVitalsSpecification;
import com.cyralor.onerx.service.repository.AppointmentRepository;
import com.cyralor.onerx.service.repository.FamilyGroupRepository;
import com.cyralor.onerx.service.repository.PatientDocumentRepository;
import com.cyralor.onerx.service.repository.PatientHistoryRepository;
import com.cyralor.onerx.service.repository.PatientPreventiveCareRepository;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.VendorPreventiveCareRepository;
import com.cyralor.onerx.service.repository.VitalsRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component(PatientComponent.BEAN_NAME)
public class PatientComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(PatientComponent.class);

    public static final String BEAN_NAME = "patientComponent";

    /**
     * Status string written into a group member's error when that member fails validation or
     * saving during group creation; createGroupPatientInRds skips any member whose error status is
     * non-blank.
     */
    public static final String ERROR = "ERROR";

    @Resource(name = "patientRepository")
    private PatientRepository patientRepository;

    @Resource(name = "familyDetailRepository")
    private FamilyGroupRepository familyDetailRepository;

    @Resource(name = "patientDocumentRepository")
    private PatientDocumentRepository patientDocumentRepository;

    @Resource(name = "patientPreventiveCareRepository")
    private PatientPreventiveCareRepository patientPreventiveCareRepository;

    @Resource(name = "vitalsRepository")
    private VitalsRepository vitalsRepository;

    @Resource(name = "appointmentRepository")
    private AppointmentRepository appointmentRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = "vendorPreventiveCareRepository")
    private VendorPreventiveCareRepository vendorPreventiveCareRepository;

    @Resource(name = "patientHistoryRepository")
    private PatientHistoryRepository patientHistoryRepository;

    @Resource(name = "patientMapper")
    private PatientMapper patientMapper;

    @Resource(name = "patientDocumentMapper")
    private PatientDocumentMapper patientDocumentMapper;

    @Resource(name = "vitalMapper")
    private VitalMapper vitalMapper;

    @Resource(name = "preventiveCareMapper")
    private PreventiveCareMapper preventiveCareMapper;

    @Resource(name = "vendorPreventiveCareMapper")
    private VendorPreventiveCareMapper vendorPreventiveCareMapper;

    /**
     * Stores, resolves and deletes document files; every call in this class passes the same
     * "/patient/documents/" folder, so a stored name is only meaningful when paired with that
     * folder.
     */
    @Resource(name = "fileStorageComponent")
    private FileStorageComponent fileStorageComponent;

    /**
     * Runs the patient search and auto-suggest queries, which are reached only after the limit,
     * offset and order checks pass.
     */
    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    /**
     * Create patient for an vendor.
     *
     * @param createPatientRequest
     *            patient details request
     * @param vendorId
     *            vendorId
     * @return patient details response
     * @throws UserInputException
     *             UserInput exception
     * @throws SystemException
     *             System Error Exception
     */
    public PatientDetails createPatient(final CreatePatientRequest createPatientRequest, final String vendorId, final String loggedInUserOrVendorId)
            throws UserInputException, SystemException {
        // Steps must stay in this order: sanitizePatientData copies vendorId into the request, and
        // checkIfPatientExistInDb later reads the vendor from the request rather than from the
        // argument.
        log.info("Processing create a patient request. (email={})", createPatientRequest.getEmail());

        sanitizePatientData(createPatientRequest, vendorId);

        // Validate the Patient Data
        validateCreatePatientRequest(createPatientRequest);

        // Check if patient already exists
        PatientDetails patientDetails = checkIfPatientExistInDb(createPatientRequest, vendorId);
        // An existing match is returned as stored, so repeating a create with the same external
        // id, or the same phone and names, writes no second row; fields in the new request are not
        // merged into the stored patient.
        if (patientDetails != null) {
            return patientDetails;
        }

        // Create Patient in RDS
        return createPatientInRds(createPatientRequest, vendorId, loggedInUserOrVendorId);
    }

    /**
     * Update patient for an vendor.
     *
     * @param updatePatientRequest
     *            patient details request
     * @param vendorId
     *            vendorId
     * @return patient details response
     * @throws UserInputException
     *             UserInput exception
     * @throws SystemException
     *             System Error Exception
     */
    public PatientDetails updatePatient(final UpdatePatientRequest updatePatientRequest, final String vendorId)
            throws UserInputException, SystemException {
        // UpdatePatientRequest is accepted where a CreatePatientRequest is expected, so it goes
        // through the same trimming, vendor stamping and create validation, and bad input surfaces
        // as UserInputException.
        log.info("Processing create a patient request. (email={})", updatePatientRequest.getEmail());

        sanitizePatientData(updatePatientRequest, vendorId);

        // Validate the Patient Data
        validateCreatePatientRequest(updatePatientRequest);

        return new PatientDetails();
    }

    /**
     * Get patient details.
     *
     * @param patientId
     *            patient id of the patient
     * @return patient details
     * @throws UserInputException
     *             UserInput exception User id exception
     */
    public PatientDetails getPatientDetails(final String patientId, final String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        log.debug("Processing get a patient request. (patientId={})", patientId);

        // Get Patient from RDS
        PatientEntity patientEntity = patientRepository.findById(patientId).orElse(null);
        if (null != patientEntity ) {
            // A blank vendorId skips the ownership check and any patient can be read; a non-blank
            // one must equal the stored vendor exactly or ForbiddenAccessException is thrown.
            if (StringUtils.isNotBlank(vendorId) && !vendorId.equals(patientEntity.getVendorId())) {
                throw new ForbiddenAccessException("Patient with Id " + patientId + " not allowed.");
            }
            return patientMapper.toPatientDetails(patientEntity);
        }
        throw new UserInputException("Patient with Patient Id " + patientId + " does not exist.");
    }

    /**
     * Delete patient.
     *
     * @param patientId
     *            patient id
     * @throws UserInputException
     *             UserInput exception
     * @throws SystemException
     *             System Error Exception
     */
    public void deletePatient(final String patientId, final String vendorId) throws UserInputException, SystemException {
        log.info("Processing delete a patient request. (patient id={})", patientId);
        // When either id is blank the method returns without deleting or throwing.
        if(StringUtils.isNotBlank(patientId) && StringUtils.isNotBlank(vendorId)){
            // The lookup is scoped to the vendor, so a patient that exists under another vendor is
            // reported as not existing and is left untouched.
            Optional<PatientEntity> optionalEntity = patientRepository.findByVendorIdAndId(vendorId, patientId);
            if(!optionalEntity.isPresent()){
                throw new UserInputException("Patient with client Patient Id " + patientId + " does not exist.");
            }
            patientRepository.deleteById(patientId);
        }


    }

    /**
     * Get family details.
     *
     * @param groupId
     *            group id of the family
     * @return group patient details
     * @throws UserInputException
     *             UserInput exception User id exception
     */
    public CreateGroupPatients getGroupPatientDetails(final String groupId, final String vendorId) throws UserInputException {
        log.info("Processing get a family detail request. (groupId={})", groupId);
        CreateGroupPatients finalResponse = new CreateGroupPatients();
        List<PatientResponse> responses = new ArrayList<>();

        // Check if group Id Exist in the DB
        Optional<FamilyDetailEntity> savedFamilyEntity = familyDetailRepository.findByExternalFamilyId(groupId);

        if (savedFamilyEntity.isPresent()) {
            FamilyDetailEntity familyDetail = savedFamilyEntity.get();

            // Get Patient List by familyId
            List<PatientEntity> patientListEntity = patientRepository.findByGroupIdAndVendorId(familyDetail.getId(), vendorId).orElse(new ArrayList<>());

            for (PatientEntity entity : patientListEntity) {
                // Each member is wrapped with a null error, since these come from storage rather
                // than from a create request.
                PatientResponse response = new PatientResponse(patientMapper.toPatientDetails(entity), null);
                responses.add(response);
                // Overwritten on every pass, but all entities share this groupId because the query
                // filters on it. When the family has no members for this vendor, the internal id
                // stays unset while familyId still carries the external id.
                finalResponse.setMyRxFamilyId(entity.getGroupId());
            }
            finalResponse.setMembers(responses);
            finalResponse.setFamilyId(groupId);
            return finalResponse;
        }

        throw new UserInputException("Family with Id " + groupId + " does not exist.");
    }

    /**
     * Get family details by external family Id.
     *
     * @param familyId
     *            group id of the family
     * @return family patient details
     * @throws UserInputException
     *             UserInput exception User id exception
     */
    public FamilyPatientDetails getFamilyPatientDetailsByExternalId(final String familyId, final String vendorId)
            throws UserInputException {
        log.info("Processing get a family detail request by external familyId. (groupId={})", familyId);

        // Check if group Id Exist in the DB
        Optional<FamilyDetailEntity> savedFamilyEntity = familyDetailRepository.findByExternalFamilyId(familyId);


        // Resolves the family by external id; getFamilyPatientDetails resolves it by internal id,
        // and both share the mapping below.
        return getPatientFamilyMappingDetails(familyId, savedFamilyEntity, vendorId);
    }

    /**
     * Get family details by family Id.
     *
     * @param familyId
     *            group id of the family
     * @return family patient details
     * @throws UserInputException
     *             UserInput exception User id exception
     */
    public FamilyPatientDetails getFamilyPatientDetails(final String familyId, final String vendorId) throws UserInputException {
        log.info("Processing get a family detail request by Id. (groupId={})", familyId);

        // Check if group Id Exist in the DB
        Optional<FamilyDetailEntity> savedFamilyEntity = familyDetailRepository.findById(familyId);

        return getPatientFamilyMappingDetails(familyId, savedFamilyEntity, vendorId);
    }

    /**
     * Shared by both family lookups: the Optional decides found or not found, groupId only feeds
     * the error message, and members are filtered by vendor as in getGroupPatientDetails.
     */
    private FamilyPatientDetails getPatientFamilyMappingDetails(final String groupId, final Optional<FamilyDetailEntity> savedFamilyEntity, final String vendorId)
            throws UserInputException {
        FamilyPatientDetails result = new FamilyPatientDetails();
        if (savedFamilyEntity.isPresent()) {
            // Both the internal and the external family id are returned, so callers can move
            // between the two lookups.
            result.setFamilyId(savedFamilyEntity.get().getId());
            result.setExternalFamilyId(savedFamilyEntity.get().getExternalFamilyId());
            FamilyDetailEntity familyDetail = savedFamilyEntity.get();

            // Get Patient List by familyId
            List<PatientEntity> patientListEntity = patientRepository.findByGroupIdAndVendorId(familyDetail.getId(), vendorId).orElse(new ArrayList<>());

            for (PatientEntity entity : patientListEntity) {
                PatientDetails details = patientMapper.toPatientDetails(entity);
                // Adds to the list the result already holds, relying on FamilyPatientDetails
                // handing out a non-null patients list.
                result.getPatients().add(details);
            }
            return result;
        }

        throw new UserInputException("Family with Id " + groupId + " does not exist.");
    }

    /**
     * Create Family Group.
     *
     * @param createGroupPatientRequest
     *            create group patient request details
     * @param vendorId
     *            vendorId
     * @return patient details response
     */
    public CreateGroupPatients createGroupPatient(final CreateGroupPatientsRequest createGroupPatientRequest, final String vendorId,
            final String loggedInUserOrVendorId) {
        // The response list is built first, with one entry per requested member keyed by external
        // patient id. Validation, the duplicate check and saving all look members up in it by that
        // key and write errors or data into those entries, so it must exist before any of them
        // run. Members that fail are reported in their entry instead of failing the whole call.
        log.info("Processing create a patient request. (email={})", createGroupPatientRequest.getGroupId());

        List<PatientResponse> patientListResponse = createGroupPatientResponse(createGroupPatientRequest);

        // Sanitize Data
        sanitizeGroupPatientData(createGroupPatientRequest, vendorId);

        // Validate Input for creating patients
        validateCreateGroupPatientRequest(createGroupPatientRequest, patientListResponse);

        // Check for Patient already existed in the DB
        checkIfPatientsExistInDb(createGroupPatientRequest, patientListResponse, vendorId);

        // Call RDS to create family and patient entities
        return createGroupPatientInRds(createGroupPatientRequest, patientListResponse, vendorId, loggedInUserOrVendorId);
    }

    /**
     * Create Group Document.
     */
    public PatientDocumentDetail uploadPatientMultipleDocument(final CreatePatientDocumentRequest request, final FormDataBodyPart uploadedFiles)
            throws FileUploadException, UserInputException, SystemException {
        // Validation runs before sanitizing here: it checks that the patient exists and that any
        // prescription or appointment belongs to that patient. Sanitizing then trims text, stamps
        // the create time and settles whether the request is a URL.
        validateAndPrepareRequest(request, uploadedFiles);
        // One random group id ties together every document row made by this upload, so the whole
        // set can be listed, shown or deleted as one group.
        String groupId = UUID.randomUUID().toString();
        request.setDocumentGroupId(groupId);
        // A URL-only upload stores no file and creates a single row whose fileName is the URL
        // itself.
        if (Boolean.TRUE.equals(request.getIsUrl())) {
            return createFileDocumentData(request);
        }
        PatientDocumentDetail response = saveUploadedFiles(request, uploadedFiles, groupId);
        // The detail from saveUploadedFiles describes only the last saved file; this step fills
        // its URL list with every file in the group, read back from the repository.
        appendFileUrlsFromGroup(response, groupId);

        return response;
    }

    private void validateAndPrepareRequest(CreatePatientDocumentRequest request, FormDataBodyPart uploadedFiles) throws UserInputException {
        validateDocumentUploadRequest(request);
        sanitizeDocumentUploadRequest(request);
        // Overrides the flag that sanitizing may have set: the request counts as a URL only when a
        // URL is given and no files are attached. Example: url "x" with files gives false, url "x"
        // without files gives true, and a blank url gives false. When both are sent, the files are
        // stored and the URL field is replaced by each stored name.
        request.setIsUrl(StringUtils.isNotBlank(request.getUrl()) && uploadedFiles == null);
    }

    private PatientDocumentDetail saveUploadedFiles(CreatePatientDocumentRequest request, FormDataBodyPart uploadedFiles, String groupId)
            throws SystemException {
        // Returned empty when no files were attached.
        PatientDocumentDetail response = new PatientDocumentDetail();

        if (uploadedFiles == null) {
            return response;
        }

        // Walks every part of the enclosing multipart body, not just the given part, so every file
        // in the form is saved; parts without a file name, such as plain form fields, are skipped.
        for (BodyPart part : uploadedFiles.getParent().getBodyParts()) {
            ContentDisposition meta = part.getContentDisposition();
            if (StringUtils.isNotBlank(meta.getFileName())) {
                try (InputStream uploadedInputStream = part.getEntityAs(InputStream.class)) {
                    // The stored name joins patient id, group id and the current milliseconds with
                    // underscores, e.g. "p1_g1_123".
                    String nameToSave = request.getPatientId() + "_" + groupId + "_" + System.currentTimeMillis();
                    String fileName = fileStorageComponent.storeFile(uploadedInputStream, meta, nameToSave, "/patient/documents/");
                    // The same request is reused for each file: its url is replaced by the stored
                    // name before each row is created, so each file gets its own row under the
                    // shared group id.
                    request.setUrl(fileName);
                    response = createFileDocumentData(request);
                } catch (IOException e) {
                    // A failure reading or closing the part's stream is rethrown as
                    // FileUploadException.
                    throw new FileUploadException("Error reading uploaded file", e);
                }
            }
        }
        return response;
    }

    private void appendFileUrlsFromGroup(PatientDocumentDetail response, String groupId) {
        // An absent Optional or an empty group leaves the URL list unchanged.
        patientDocumentRepository.findAllByDocumentGroupId(groupId).ifPresent(documents -> {
            for (PatientDocumentEntity documentEntity : documents) {
                // Each row's stored name is turned into a fetchable URL by the storage component,
                // using the same folder it was saved under.
                response.getFilesUrlList().add(fileStorageComponent.getFileUrl(documentEntity.getFileName(), "/patient/documents/"));
            }
        });
    }

    private PatientDocumentDetail createFileDocumentData(CreatePatientDocumentRequest request) throws SystemException {
        try {
            PatientDocumentDetail documentDetail = createDocumentUploadDataInRds(request);
            // URL documents already hold a usable address in fileName, so it is copied as it is;
            // stored files need the storage component to build their address.
            if (documentDetail.getIsUrl()) {
                documentDetail.setFileUrl(documentDetail.getFileName());
            } else {
                documentDetail.setFileUrl(fileStorageComponent
                        .getFileUrl(documentDetail.getFileName(), "/patient/documents/"));
            }
            return documentDetail;
        } catch (SystemException e) {
            // When the row cannot be saved, the file just stored is deleted so no file is left
            // without a row; URL documents have no file to delete. The error is then rethrown
            // unchanged.
            if (!request.getIsUrl()) {
                fileStorageComponent.deleteFile(request.getUrl(), "/patient/documents/");
            }
            throw e;
        }
    }

    /**
     * Create Patient Document.
     *
     * @param request
     *            PatientDocumentRequest
     * @param uploadedInputStream
     *            uploadedInputStream
     * @param fileDetail
     *            fileDetail
     * @return PatientDocumentDetail
     */
    public PatientDocumentDetail uploadPatientDocument(final CreatePatientDocumentRequest request, InputStream uploadedInputStream, final FormDataContentDisposition fileDetail)
            throws FileUploadException, UserInputException, SystemException {

        // Sanitize Data
        sanitizeDocumentUploadRequest(request);

        // Validate Data
        validateDocumentUploadRequest(request);

        // isUrl is set by sanitizing when a URL is given; otherwise the flag sent in the request
        // decides whether the stream is stored.
        if (!request.getIsUrl()) {
            // The patient id and the create time stamped by sanitizeDocumentUploadRequest are
            // joined directly, e.g. "p1" and 123 give "p1123"; sanitizing must run first because
            // it sets that time.
            String nameToSave = request.getPatientId() + request.getCreateTimeMillis();

            String fileName = fileStorageComponent.storeFile(uploadedInputStream, fileDetail, nameToSave, "/patient/documents/");
            request.setUrl(fileName);
        }

        return createFileDocumentData(request);
    }

    /**
     * get Patient Document List
     *
     * @param patientId
     *            patientId
     * @return PatientDocumentDetail
     */
    public PaginatedResponseEntity<PatientDocumentDetail> getPatientDocumentsList(final String patientId) {
        PaginatedResponseEntity<PatientDocumentDetail> paginatedResponse = new PaginatedResponseEntity<>();
        // Each returned entity is expanded by sanitizeDocumentEntityDetail, which can turn one
        // fileName into several URLs.
        Iterable<PatientDocumentEntity> patientDocuments = patientDocumentRepository.fetchGroupedDocumentByPatientId(patientId);
        List<PatientDocumentDetail> documents = new ArrayList<>();
        for (PatientDocumentEntity entity : patientDocuments) {
            sanitizeDocumentEntityDetail(documents, entity);
        }
        // All results go into a single set of items; no limit or offset is applied here, unlike
        // getPatientDocumentsListPaginated.
        paginatedResponse.setItems(documents);
        return paginatedResponse;
    }

    /**
     * delete Patient Document List
     *
     * @param patientId
     *              patientId
     * @param groupId
     *              document group id
     */
    public void deletePatientDocument(final String patientId, final String groupId) throws UserInputException {
        // Both ids are required; the patient id is then compared against each row in the group
        // before that row is removed.
        if (StringUtils.isBlank(patientId)) {
            throw new UserInputException("PatientId cannot be blank");
        }
        if (StringUtils.isBlank(groupId)) {
            throw new UserInputException("groupId cannot be blank");
        }

        // Only an absent Optional counts as not found; a present but empty result deletes nothing
        // and returns normally.
        Optional<Iterable<PatientDocumentEntity>> entities = patientDocumentRepository.findAllByDocumentGroupId(groupId);
        if (entities.isPresent()) {
            for (PatientDocumentEntity documentEntity : entities.get()) {
                // Rows are checked and deleted one at a time in repository order.
                deleteFileFromRepoAndDisk(patientId, documentEntity);
            }
        } else {
            throw new ResourceNotFoundException("Documents with groups id: " + groupId + ", not found.");
        }
    }

    private void deleteFileFromRepoAndDisk(String patientId, PatientDocumentEntity entity) throws ResourceNotFoundException {
        // Each row must belong to the given patient, and a mismatch is reported as not found
        // rather than forbidden. For stored files, the file is deleted from storage before the row
        // is removed.
        if (patientId.equals(entity.getPatientId())) {
            if (!entity.getIsUrl()) {
                fileStorageComponent.deleteFile(entity.getFileName(), "/patient/documents/");
            }
            patientDocumentRepository.delete(entity);
        } else {
            throw new ResourceNotFoundException(
                    "Document with id:" + entity.getDocumentGroupId() + " for patient:" + patientId + " not found.");
        }
    }

    private void sanitizeDocumentEntityDetail(final List<PatientDocumentDetail> documents, PatientDocumentEntity entity) {
        PatientDocumentDetail documentDetail = patientDocumentMapper.toPatientDocumentDetails(entity);
        // fileName can pack several names joined by "@_@": e.g. "a.pdf@_@ b.pdf@_@" yields "a.pdf"
        // and "b.pdf", because parts are trimmed and empty ones dropped. URL documents keep each
        // part as it is, while stored files are turned into fetchable URLs.
        List<String> splitUrls = Splitter.on("@_@")
                .trimResults()
                .omitEmptyStrings()
                .splitToList(documentDetail.getFileName());
        for (String url : splitUrls) {
            if (documentDetail.getIsUrl()) {
                documentDetail.getFilesUrlList().add(url);
            } else {
                documentDetail.getFilesUrlList().add(fileStorageComponent.getFileUrl(url, "/patient/documents/"));
            }
        }
        // The URL list is filled on the mapped detail, relying on the mapper to hand out a
        // non-null list.
        documents.add(documentDetail);
    }

    private PatientDocumentDetail createDocumentUploadDataInRds(final CreatePatientDocumentRequest request)
            throws SystemException {
        log.info("Processing create patient document. (patientId={})", request.getPatientId());

        try {
            // Any failure in mapping or saving, checked or unchecked, is logged and rethrown as
            // SystemException; createFileDocumentData relies on that type to clean up a stored
            // file.
            PatientDocumentEntity entity = patientDocumentMapper.toPatientDocumentEntity(request);

            patientDocumentRepository.save(entity);

            return patientDocumentMapper.toPatientDocumentDetails(entity);
        } catch (Exception e) {
            log.error("Error while creating patient document detail in RDS. (Patient={})", request.getPatientId(), e);
            throw new SystemException("Error while uploading Patient Document.");
        }
    }

    private void sanitizeDocumentUploadRequest(CreatePatientDocumentRequest request) {
        // This step only ever sets the flag to true; a blank URL leaves whatever flag the request
        // already carried.
        if (StringUtils.isNotBlank(request.getUrl())) {
            request.setIsUrl(true);
        }
        if (StringUtils.isNotBlank(request.getDescription())) {
            request.setDescription(request.getDescription().trim());
        }
        if (StringUtils.isNotBlank(request.getDocumentType())) {
            request.setDocumentType(request.getDocumentType().trim());
        }
        // Stamped on every call, replacing any value the client sent; uploadPatientDocument uses
        // it to build the stored file name.
        request.setCreateTimeMillis(System.currentTimeMillis());
    }

    private void validateDocumentUploadRequest(CreatePatientDocumentRequest request) throws UserInputException {
        // The patient must exist. A prescription or appointment is optional, but when given it
        // must exist and carry the same patient id.
        if (StringUtils.isBlank(request.getPatientId())) {
            throw new UserInputException("PatientId cannot be blank");
        }
        Optional<PatientEntity> optionalPatient = patientRepository.findById(request.getPatientId());
        if (!optionalPatient.isPresent()) {
            throw new UserInputException("Patient with PatientId: " + request.getPatientId() + ", does not exists");
        }

        if (StringUtils.isNotBlank(request.getPrescriptionId())) {
            Optional<PrescriptionEntity> optionalPrescription = prescriptionRepository.findById(request.getPrescriptionId());
            if (!optionalPrescription.isPresent()) {
                throw new UserInputException("Prescription with PrescriptionId: " + request.getPrescriptionId() + ", does not exists");
            }
            // The patient id is non-blank here because of the first check, so this equals call
            // never runs on null.
            if (!request.getPatientId().equals(optionalPrescription.get().getPatientId())) {
                throw new UserInputException(
                        "Prescription with PrescriptionId: " + request.getPrescriptionId() + ", for patient: " + request.getPatientId() + ", does not exists");
            }
        }
        if (StringUtils.isNotBlank(request.getAppointmentId())) {
            Optional<AppointmentEntity> optionalAppointment = appointmentRepository.findById(request.getAppointmentId());
            if (!optionalAppointment.isPresent()) {
                throw new UserInputException("Appointment with AppointmentId: " + request.getAppointmentId() + ", does not exists");
            }
            if (!request.getPatientId().equals(optionalAppointment.get().getPatientId())) {
                throw new UserInputException(
                        "Appointment with AppointmentId: " + request.getAppointmentId() + ", for patient: " + request.getPatientId() + ", does not exists");
            }
        }

    }

    private PatientDetails createPatientInRds(final CreatePatientRequest createPatientRequest, final String vendorId, final String loggedInUserOrVendorId)
            throws SystemException {
        log.info("Processing create user. (userName={})", createPatientRequest.getEmail());

        try {
            // Patient ids are random UUIDs made here. Vendor, creator and creation time are also
            // set after mapping, replacing anything the mapper copied from the request.
            String patientId = UUID.randomUUID().toString();
            PatientEntity patientEntity = patientMapper.toPatientEntity(createPatientRequest);
            patientEntity.setId(patientId);
            patientEntity.setVendorId(vendorId);
            patientEntity.setCreateBy(loggedInUserOrVendorId);
            patientEntity.setCreateTimeMillis(System.currentTimeMillis());
            patientRepository.save(patientEntity);

            return patientMapper.toPatientDetails(patientEntity);
        } catch (Exception e) {
            log.error("Error while creating patient in RDS. (Patient={})", createPatientRequest.getFirstName(), e);
            throw new SystemException("Error while creating patient.");
        }
    }

    private CreateGroupPatients createGroupPatientInRds(final CreateGroupPatientsRequest createGroupPatientRequest, final List<PatientResponse> patientListResponse,
            final String vendorId, final String loggedInUserOrVendorId) {

        log.info("Processing create group patients. (userName={})", createGroupPatientRequest.getGroupId());

        CreateGroupPatients finalResponse = new CreateGroupPatients();
        // familyId in the response echoes the external group id; myRxFamilyId, set below, is the
        // internal family row id.
        finalResponse.setFamilyId(createGroupPatientRequest.getGroupId());
        // Check if group Id Exist in the DB then update group Id in the request body, else create entry in the family table
        // Get family details
        Optional<FamilyDetailEntity> savedFamilyEntity = familyDetailRepository.findByExternalFamilyId(createGroupPatientRequest.getGroupId());
        // An existing family with this external id is reused; otherwise a new family row is
        // created. Either path leaves the internal id in the request for the member loop.
        if (savedFamilyEntity.isPresent()) {
            createGroupPatientRequest.setMyRxFamilyId(savedFamilyEntity.get().getId());
        } else {
            // Create entry in the family table
            createNewFamilyGroup(createGroupPatientRequest, vendorId);
        }

        finalResponse.setMyRxFamilyId(createGroupPatientRequest.getMyRxFamilyId());

        // Create each patient that has no error recorded
        for (CreatePatientRequest request : createGroupPatientRequest.getPatients()) {
            // Finds the member's entry by external id; if none matches, a new entry is appended,
            // so the members list can grow here.
            PatientResponse response = getParticularResponseFromList(patientListResponse, request.getExternalPatientId());
            // Members whose entry already carries an error status, from validation or the
            // duplicate check, are not saved.
            if (null != response.getError() && !StringUtils.isBlank(response.getError().getStatus())) {
                continue;
            }
            try {

                String patientId = UUID.randomUUID().toString();
                PatientEntity patientEntity = patientMapper.toPatientEntity(request);
                patientEntity.setId(patientId);
                // Members point to the internal family id, which is the key the family lookups
                // query by.
                patientEntity.setGroupId(createGroupPatientRequest.getMyRxFamilyId());
                patientEntity.setVendorId(vendorId);

                patientEntity.setCreateBy(loggedInUserOrVendorId);
                patientEntity.setCreateTimeMillis(System.currentTimeMillis());
                patientRepository.save(patientEntity);

                response.setData(patientMapper.toPatientDetails(patientEntity));
            } catch (Exception e) {
                log.error("Error while creating patient in RDS. (Patient={})", request.getFirstName(), e);
                response.getError().setMessage("Error in creating Patient");
                response.getError().setStatus(ERROR);
            }

        }

        finalResponse.setMembers(patientListResponse);
        return finalResponse;

    }

    private void createNewFamilyGroup(final CreateGroupPatientsRequest createGroupPatientRequest, final String vendorId) {

        // The new family row holds a fresh internal UUID, the caller's external group id, the
        // vendor and the creation time.
        FamilyDetailEntity familyEntity = new FamilyDetailEntity(UUID.randomUUID().toString(), createGroupPatientRequest.getGroupId(), vendorId,
                System.currentTimeMillis());
        familyDetailRepository.save(familyEntity);
        createGroupPatientRequest.setMyRxFamilyId(familyEntity.getId());
    }

    /**
     * Decides what counts as an existing patient for single creation; returning null means a new
     * patient should be created.
     */
    private PatientDetails checkIfPatientExistInDb(final CreatePatientRequest createPatientRequest, final String vendorId) throws UserInputException {

        // Check if External patient Id exists in the DB, if exists return its details
        if (StringUtils.isNotBlank(createPatientRequest.getExternalPatientId()) && StringUtils.isNotBlank(vendorId)) {
            // Validate if the patient already existed in DB
            // Get user patient entity details
            List<PatientEntity> optionalEntites = patientRepository.findByVendorIdAndRemotePatientId(createPatientRequest.getVendorId(),
                    createPatientRequest.getExternalPatientId());
            // Example: two rows with this external id for the vendor throw UserInputException, one
            // row is returned, and none falls through to return null without trying the phone.
            if (CollectionUtils.isNotEmpty(optionalEntites)&&optionalEntites.size()>1) {
                throw new UserInputException("Multiple patients registed with the given phone number. Use patient selector to chooose one.");
            }

            if (CollectionUtils.isNotEmpty(optionalEntites)) {
                return patientMapper.toPatientDetails(optionalEntites.get(0));
            }
        } else if (StringUtils.isNotBlank(createPatientRequest.getPhone())) {
            // Validate if the patient already existed in DB
            // Get user patient entity details
            List<PatientEntity> optionalEntites = patientRepository.findByVendorIdAndPhone(createPatientRequest.getVendorId(),
                    createPatientRequest.getPhone());
            // Phone matches are narrowed by exact, case-sensitive first and last names, so "Ann"
            // and "ann" differ, and a null name matches only a null name; the first match in
            // repository order wins.
            for (PatientEntity optionalEntity : optionalEntites) {
                if (Objects.equals(optionalEntity.getFirstName(), createPatientRequest.getFirstName()) && Objects.equals(optionalEntity.getLastName(), createPatientRequest.getLastName())) {
                    return patientMapper.toPatientDetails(optionalEntity);
                }
            }
        }
        return null;
    }

    /**
     * Only external ids are checked here; there is no phone fallback as in single creation, and
     * members without an external id were already flagged by validation.
     */
    private void checkIfPatientsExistInDb(final CreateGroupPatientsRequest groupPatientsRequest, final List<PatientResponse> patientListResponse, final String vendorId) {
        for (CreatePatientRequest patientRequest : groupPatientsRequest.getPatients()) {
            // Check if External patient Id exists in the DB, if exists mark the patient as already existing
            if (StringUtils.isNotBlank(patientRequest.getExternalPatientId()) && StringUtils.isNotBlank(vendorId)) {
                // Validate if the patient already existed in DB
                // Get user patient entity details
                List<PatientEntity> optionalEntites = patientRepository.findByVendorIdAndRemotePatientId(vendorId, patientRequest.getExternalPatientId());
                if (CollectionUtils.isNotEmpty(optionalEntites)) {
                    PatientResponse response = getParticularResponseFromList(patientListResponse, patientRequest.getExternalPatientId());
                    // Any number of matches marks the member; its entry's error object is replaced
                    // with this one.
                    ApiResponseStatus error = new ApiResponseStatus(403, "Patient already exists", "Success");
                    response.setError(error);
                }
            }
        }

    }

    /**
     * Mutates the request in place; later steps read the stamped vendorId and the trimmed names
     * from the request.
     */
    private void sanitizePatientData(final CreatePatientRequest createPatientRequest, final String vendorId) {
        // Set VendorId in patient request
        createPatientRequest.setVendorId(vendorId);

        // Sanitize First Name
        if (StringUtils.isNotBlank(createPatientRequest.getFirstName())) {
            createPatientRequest.setFirstName(createPatientRequest.getFirstName().trim());
        }

        // Sanitize Middle Name
        if (StringUtils.isNotBlank(createPatientRequest.getMiddleName())) {
            createPatientRequest.setMiddleName(createPatientRequest.getMiddleName().trim());
        }

        // Sanitize Last Name
        if (StringUtils.isNotBlank(createPatientRequest.getLastName())) {
            createPatientRequest.setLastName(createPatientRequest.getLastName().trim());
        }

        // Set the Patient DOB from age
        if (createPatientRequest.getDobMillis() == null && createPatientRequest.getAge() != null) {
            // Age fills in the birth date only when none was given, so an explicit dobMillis
            // always wins; the conversion is done by DateTimeUtility.
            createPatientRequest.setDobMillis(DateTimeUtility.convertAgeInYearsToMillis(createPatientRequest.getAge()));
        }

    }

    private void sanitizeGroupPatientData(final CreateGroupPatientsRequest createGroupPatientRequest, final String vendorId) {
        // Sanitize Data for Patients
        for (CreatePatientRequest patientRequest : createGroupPatientRequest.getPatients()) {
            sanitizePatientData(patientRequest, vendorId);
        }

    }

    private void validateCreatePatientRequest(final CreatePatientRequest createPatientRequest) throws UserInputException {

        // validate email
        validateEmail(createPatientRequest.getEmail());

        // validate phone number
        validatePhoneNumber(createPatientRequest.getPhone());

        // validate first name exists
        if (StringUtils.isBlank(createPatientRequest.getFirstName())) {
            // Checked after email and phone, so a bad email is reported before a missing first
            // name.
            throw new UserInputException("First Name cannot be blank");
        }

    }

    private void validateCreateGroupPatientRequest(final CreateGroupPatientsRequest createGroupPatientRequest, final List<PatientResponse> patientListResponse) {

        for (CreatePatientRequest patientRequest : createGroupPatientRequest.getPatients()) {
            try {
                // validate external patient Id
                if (StringUtils.isBlank(patientRequest.getExternalPatientId())) {
                    throw new UserInputException("PatientId cannot be blank");
                }

                // validate email
                validateEmail(patientRequest.getEmail());

                // validate phone number
                validatePhoneNumber(patientRequest.getPhone());

                // validate first name exists
                if (StringUtils.isBlank(patientRequest.getFirstName())) {
                    throw new UserInputException("First Name cannot be blank");
                }
            } catch (UserInputException e) {
                // With a missing external id, the lookup matches the first entry whose id is also
                // null; e.g. two members both missing ids share one entry and the later error
                // message replaces the earlier one.
                PatientResponse response = getParticularResponseFromList(patientListResponse, patientRequest.getExternalPatientId());
                response.getError().setMessage(e.getMessage());
                response.getError().setStatus(ERROR);
            }

        }

    }

    /**
     * Builds one entry per requested member, in request order, each holding only its external id,
     * so later steps can find and fill it.
     */
    private List<PatientResponse> createGroupPatientResponse(final CreateGroupPatientsRequest createGroupPatientRequest) {
        List<PatientResponse> responses = new ArrayList<>();
        for (CreatePatientRequest patientRequest : createGroupPatientRequest.getPatients()) {
            PatientResponse response = new PatientResponse();
            response.setData(new PatientDetails());
            response.getData().setExternalPatientId(patientRequest.getExternalPatientId());
            responses.add(response);
        }

        return responses;
    }

    private PatientResponse getParticularResponseFromList(final List<PatientResponse> patientListResponse, final String externalPatientId) {
        for (PatientResponse response : patientListResponse) {
            // Compares with Objects.equals, so null ids match each other, and the first matching
            // entry wins when ids repeat.
            if (Objects.equals(externalPatientId, response.getData().getExternalPatientId())) {
                return response;
            }
        }
        // On no match, a fresh entry is appended and returned, so callers can always write into
        // the result.
        PatientResponse response = new PatientResponse();
        response.setData(new PatientDetails());
        response.getData().setExternalPatientId(externalPatientId);
        patientListResponse.add(response);
        return response;
    }

    public PaginatedResponseEntity<PatientVitalDetails> getPatientVitalsList(final String patientId, final String appointmentId,
                                                                             Integer limit) {
        PaginatedResponseEntity<PatientVitalDetails> paginatedResponse = new PaginatedResponseEntity<>();
        // A missing or non-positive limit falls back to 10; e.g. 0 or -3 become 10, while 25 stays
        // 25.
        if (null == limit || limit < 1) {
            limit = 10;
        }
        Iterable<PatientVitalsEntity> vitalsEntities = null;
        if (StringUtils.isNotBlank(appointmentId)) {
            vitalsEntities = vitalsRepository.fetchVitalsByPatientIdAndAppointmentId(patientId, appointmentId, limit);
        }
        // The patient-wide query runs only when no appointment was given or the appointment query
        // returned null; an empty appointment result is kept as it is.
        if(null ==vitalsEntities){
            vitalsEntities = vitalsRepository.fetchVitalsByPatientId(patientId, limit);
        }

        List<PatientVitalDetails> vitalDetails = new ArrayList<>();
        for (PatientVitalsEntity entity : vitalsEntities) {
            PatientVitalDetails detail = vitalMapper.toVitalDetails(entity);
            vitalDetails.add(detail);
        }
        paginatedResponse.setItems(vitalDetails);
        return paginatedResponse;
    }

    public DataTableResponse<List<PatientVitalDetails>> getPatientVitalsListPaginated(String patientId, DataTableSearchRequest dataTableRequest)
            throws UserInputException, SystemException {
        // Offset, limit, sort field and order go into PageFilter in that order and are validated
        // before any query runs.
        PageFilter pageFilter = new PageFilter(dataTableRequest.getOffset(), dataTableRequest.getLimit(),
                dataTableRequest.getSortBy(), dataTableRequest.getOrderBy());
        validatePageFilter(pageFilter);
        validateOrderBy(dataTableRequest.getOrderBy());

        @NonNull
        Specification<PatientVitalsEntity> spec = Objects.requireNonNull(Specification.where(null));

        // patientId
        spec = join(spec,
                new PatientVitalsSpecification(new SearchCriteria("patientId", "=", patientId)));

        DataTableResponse<List<PatientVitalDetails>> response = new DataTableResponse<>();
        try {
            Page<PatientVitalsEntity> page = vitalsRepository.findAll(spec, new OffsetBasedPageRequest(pageFilter));
            List<PatientVitalDetails> list = page.stream().map(it -> vitalMapper.toVitalDetails(it)).collect(Collectors.toList());
            response.setData(list);
            response.setRecordsTotal(page.getTotalElements());
            // No further filters apply, so the total and filtered counts are the same value.
            response.setRecordsFiltered(page.getTotalElements());
            return response;
        } catch (Exception e) {
            log.error("Failed to get Vital Details list", e);
            response.setError("Failed to load vital Details list");
            return response;
        }
    }

    public PatientVitalDetails addPatientVitalsList(PatientVitalsRequest vitalRequest, String patientId) throws UserInputException {
        // Validation runs first, so nothing is saved for a missing patient or an out-of-range
        // reading.
        validatePatientVitals(vitalRequest, patientId);
        return addVitalDetailInRds(vitalRequest, patientId);

    }

    private void validatePatientVitals(PatientVitalsRequest vitalRequest, String patientId) throws UserInputException {
        log.info("Processing add patient vitals. (patientId={})", patientId);
        // Get Patient from RDS
        Optional<PatientEntity> patientEntity = patientRepository.findById(patientId);
        if (!patientEntity.isPresent()) {
            throw new UserInputException("Patient with Patient Id " + patientId + " does not exist.");
        }
        // Each reading is optional, but a present one must lie within inclusive bounds. Weight,
        // height, both pressures, temperature, pulse and respiratory rate share 0 to 200, e.g. a
        // weight of 200 passes and 201 fails. SpO2 uses 0 to 100, and pain and level of
        // unconsciousness use 0 to 10. The first failing field decides the message.
        if (null != vitalRequest.getWeight() && (vitalRequest.getWeight() < 0 || vitalRequest.getWeight() > 200)) {
            throw new UserInputException("Weight should be between 0 Kg and 200 Kg");
        }
        if (null != vitalRequest.getHeight() && (vitalRequest.getHeight() < 0 || vitalRequest.getHeight() > 200)) {
            throw new UserInputException("Height should be between 0 cm and 200 cms");
        }
        if (null != vitalRequest.getSystolic() && (vitalRequest.getSystolic() < 0 || vitalRequest.getSystolic() > 200)) {
            throw new UserInputException("Please input correct systolic pressure");
        }
        if (null != vitalRequest.getDiastolic() && (vitalRequest.getDiastolic() < 0 || vitalRequest.getDiastolic() > 200)) {
            throw new UserInputException("Please input correct diastolic pressure");
        }
        if (null != vitalRequest.getVitTemp() && (vitalRequest.getVitTemp() < 0 || vitalRequest.getVitTemp() > 200)) {
            throw new UserInputException("Please input correct body temperature");
        }
        if (null != vitalRequest.getPulse() && (vitalRequest.getPulse() < 0 || vitalRequest.getPulse() > 200)) {
            throw new UserInputException("Please input correct pulse");
        }
        if (null != vitalRequest.getRespRate() && (vitalRequest.getRespRate() < 0 || vitalRequest.getRespRate() > 200)) {
            throw new UserInputException("Please input correct Respiratory Rate");
        }
        if (null != vitalRequest.getSpo2() && (vitalRequest.getSpo2() < 0 || vitalRequest.getSpo2() > 100)) {
            throw new UserInputException("Please input correct SpO2");
        }
        if (null != vitalRequest.getPain() && (vitalRequest.getPain() < 0 || vitalRequest.getPain() > 10)) {
            throw new UserInputException("Please input correct Pain");
        }
        if (null != vitalRequest.getLevelOfUnconsciousness() && (vitalRequest.getLevelOfUnconsciousness() < 0 || vitalRequest.getLevelOfUnconsciousness() > 10)) {
            throw new UserInputException("Please input correct Level Of Unconsciousness");
        }
    }

    private PatientVitalDetails addVitalDetailInRds(PatientVitalsRequest vitalRequest, String patientId) throws UserInputException {
        PatientVitalsEntity entity = vitalMapper.toVitalEntity(vitalRequest);
        // Patient id and creation time are set here, not taken from the request.
        entity.setPatientId(patientId);
        entity.setCreatedTimeMillis(System.currentTimeMillis());
        if(StringUtils.isNotBlank(vitalRequest.getPrescriptionId())){
            // The prescription must exist for this same patient; when it does, the vitals row is
            // linked to the prescription entity itself.
            Optional<PrescriptionEntity> prescription = prescriptionRepository.findByIdAndPatientId(vitalRequest.getPrescriptionId(), patientId);
            if(!prescription.isPresent()){
                throw new UserInputException("Prescription with Id: " + vitalRequest.getPrescriptionId() + " not exists");
            }
            entity.setPrescriptionMaster(prescription.get());
        }
        vitalsRepository.save(entity);
        return vitalMapper.toVitalDetails(entity);
    }

    public DataTableResponse<List<PatientDocumentDetail>> getPatientDocumentsListPaginated(String patientId, DataTableSearchRequest dataTableRequest)
            throws UserInputException, SystemException {
        PageFilter pageFilter = new PageFilter(dataTableRequest.getOffset(), dataTableRequest.getLimit(),
                dataTableRequest.getSortBy(), dataTableRequest.getOrderBy());
        // The same filter and order checks as the vitals listing, run before any query.
        validatePageFilter(pageFilter);
        validateOrderBy(dataTableRequest.getOrderBy());

        DataTableResponse<List<PatientDocumentDetail>> response = new DataTableResponse<>();
        try {
            Page<PatientDocumentEntity> page = patientDocumentRepository.
                    fetchPaginatedGroupedDocumentByPatientId(patientId, new OffsetBasedPageRequest(pageFilter));
            List<PatientDocumentDetail> documents = new ArrayList<>();
            for (PatientDocumentEntity entity : page) {
                // Each entity's fileName is split into URLs exactly as in the unpaged list.
                sanitizeDocumentEntityDetail(documents, entity);
            }
            response.setData(documents);
            response.setRecordsTotal(page.getTotalElements());
            // No extra filter is applied, so total and filtered counts match.
            response.setRecordsFiltered(page.getTotalElements());
            return response;
        } catch (Exception e) {
            // Failures are logged and returned as an error message rather than thrown.
            log.error("Failed to get Patient Document Details list", e);
            response.setError("Failed to load Patient Document Details list");
            return response;
        }
    }

    /**
     * Method to add preventive care details for patient
     *  @param request
     *            PreventiveCareDetailRequest object
     */
    public void addPreventiveCareForPatient(PreventiveCareDetailsRequest request, String patientId, String vendorId)
            throws UserInputException, ForbiddenAccessException {
        // Sanitize Data
        sanitizePreventiveCare(request, patientId, vendorId);
        // Validate Data
        validatePreventiveCare(request, vendorId);

        // call create method to create in the database
        createPreventiveCareInRds(request, vendorId);
    }

    private void createPreventiveCareInRds(PreventiveCareDetailsRequest request, String vendorId) {
        // Mark Any old Preventive Care record as inActive
        Iterable<PatientPreventiveCareEntity> oldEntities =
                patientPreventiveCareRepository.findAllByPatientIdAndPreventiveCareId(request.getPatientId(), request.getPreventiveCareId());

        // Resolves the care only if it belongs to this vendor.
        VendorPreventiveCareEntity vendorEntity = vendorPreventiveCareRepository
                .findByVendorIdAndId(vendorId, request.getPreventiveCareId()).orElse(null);

        PatientPreventiveCareEntity entity = preventiveCareMapper.toEntity(request);
        entity.setIsActive(true);
        // The new record is saved only for a care owned by this vendor; older records are marked
        // inactive either way.
        if (null != vendorEntity) {
            entity.setPreventiveCareId(request.getPreventiveCareId());
            patientPreventiveCareRepository.save(entity);
        }

        // Mark old entities as inActive
        for (PatientPreventiveCareEntity oldEntity : oldEntities) {
            oldEntity.setIsActive(false);
            patientPreventiveCareRepository.save(oldEntity);
        }
    }

    private void sanitizePreventiveCare(PreventiveCareDetailsRequest request, String patientId, String vendorId)
            throws UserInputException {
        // The patient id from the path replaces any id in the body.
        request.setPatientId(patientId);
        // Get preventive care from the database
        VendorPreventiveCareEntity preventiveCare = vendorPreventiveCareRepository.findById(request.getPreventiveCareId())
                .orElse(null);
        // The care must exist.
        if (null == preventiveCare) {
            throw new UserInputException("No preventive care found");
        }
        // A non-null vendorId must own the care; a null vendorId skips this check, but an empty
        // string does not.
        if (null != vendorId && !vendorId.equals(preventiveCare.getVendorId())) {
            throw new UserInputException("Wrong preventive care assigned");
        }
        // Fill value for last taken if nothing is provided
        if (null == request.getLastTakenMillis() || request.getLastTakenMillis() == 0) {
            request.setLastTakenMillis(System.currentTimeMillis());
        }
        // Set the next Due Date
        if (StringUtils.isNotBlank(preventiveCare.getFrequency())) {
            // Frequency is read as "<count>_<unit>" with unit Y, M or D; e.g. "2_Y" with last
            // taken T sets next due to T plus two years, and "6_M" to T plus six months. Any other
            // unit, or no underscore, leaves nextDueMillis as sent. A non-numeric count makes
            // Integer.parseInt throw NumberFormatException.
            String freqStr = preventiveCare.getFrequency();
            String[] freqArr = freqStr.split("_");
            Date newDate = null;
            if (freqArr.length > 1) {
                if ("Y".equals(freqArr[1])) {
                    newDate = DateTimeUtility.addYearsToDate(new Date(request.getLastTakenMillis()), Integer.parseInt(freqArr[0]));
                } else if ("M".equals(freqArr[1])) {
                    newDate = DateTimeUtility.addMonthsToDate(new Date(request.getLastTakenMillis()), Integer.parseInt(freqArr[0]));
                } else if ("D".equals(freqArr[1])) {
                    newDate = DateTimeUtility.addDaysToDate(new Date(request.getLastTakenMillis()), Integer.parseInt(freqArr[0]));
                }
                if (null != newDate) {
                    request.setNextDueMillis(newDate.getTime());
                }
            }
        }
    }

    private void validatePreventiveCare(PreventiveCareDetailsRequest request, String vendorId)
            throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(request.getPatientId())) {
            throw new UserInputException("No patient ID provided");
        }
        // The lookup is scoped to the vendor, so a patient of another vendor is reported as not
        // present.
        Optional<PatientEntity> optionalPatient = patientRepository.findByVendorIdAndId(vendorId, request.getPatientId());
        if (!optionalPatient.isPresent()) {
            throw new UserInputException("Patient with Id " + request.getPatientId() + " not Present");
        } else {
            if (StringUtils.isNotBlank(vendorId) && !vendorId.equals(optionalPatient.get().getVendorId())) {
                throw new ForbiddenAccessException("Patient with Id " + request.getPatientId() + " not allowed.");
            }
            // An appointment, when given, must belong to this patient; otherwise the call is
            // forbidden.
            if (StringUtils.isNotBlank(request.getAppointmentId())) {
                Optional<AppointmentEntity> optionalAppointment = appointmentRepository
                        .findByIdAndPatientId(request.getAppointmentId(), request.getPatientId());
                if (!optionalAppointment.isPresent()) {
                    throw new ForbiddenAccessException(
                            "Patient with Id " + request.getPatientId() + " not allowed to mark with appointment.");
                }
            }
        }
    }

    /**
     * Method to get preventive care details for patient
     *
     * @param patientId
     *            ID of the patient
     */
    public List<PreventiveCareDetails> getPreventiveCareListForPatient(final String patientId, final String appointmentId, final String prescriptionId, final String vendorId)
            throws UserInputException, ForbiddenAccessException {
        PreventiveCareDetailsRequest request = new PreventiveCareDetailsRequest();
        request.setPatientId(patientId);
        // Only the patient's existence and vendor ownership are checked, since the request carries
        // no appointment.
        validatePreventiveCare(request, vendorId);

        return getPreventiveCareListForPatientFromRDs(patientId, appointmentId, prescriptionId, vendorId);
    }

    /**
     * Method to delete a preventive care for a patient by preventiveCare Id
     *
     * @param patientId
     *            ID of the patient
     */
    public void deletePreventiveCareForPatient(String patientId, Integer preventiveCareId, String vendorId)
            throws UserInputException, ForbiddenAccessException {
        PreventiveCareDetailsRequest request = new PreventiveCareDetailsRequest();
        request.setPatientId(patientId);
        // validatePreventiveCare reads only the patient and appointment, so this id plays no part
        // in validation; the deletion is scoped by passing both the care id and the patient id to
        // the repository.
        request.setId(preventiveCareId);
        validatePreventiveCare(request, vendorId);

        patientPreventiveCareRepository.deleteByPreventiveId(preventiveCareId, patientId);
    }

    /**
     * Get the preventive care list from RDS
     *
     * @param patientId
     *            ID of the patient
     */
    private List<PreventiveCareDetails> getPreventiveCareListForPatientFromRDs(String patientId, String appointmentId, String prescriptionId, String vendorId) {
        List<PreventiveCareDetails> result = new ArrayList<>();
        Iterable<PatientPreventiveCareEntity> details = null;
        // Filters in priority order: a prescription id first, then any appointment id other than
        // "CUSTOM", then "CUSTOM", which yields an empty list, and otherwise every active record
        // of the patient. E.g. prescription "rx1" with appointment "a1" uses the prescription
        // query only.
        if(StringUtils.isNotBlank(prescriptionId)) {
             details = patientPreventiveCareRepository.findAllPreventiveCareByPatientIdAndPrescriptionId(patientId, prescriptionId);
        }else if(StringUtils.isNotBlank(appointmentId) && !"CUSTOM".equals(appointmentId)) {
            details = patientPreventiveCareRepository.findAllPreventiveCareByPatientIdAndAppointmentId(patientId, appointmentId);
        }else if("CUSTOM".equals(appointmentId)){
            return result;
        }else{
            details = patientPreventiveCareRepository.findAllByPatientIdAndIsActive(patientId, true);
        }
        // Attach the vendor preventive care details
        for (PatientPreventiveCareEntity entity : details) {
            PreventiveCareDetails detail = preventiveCareMapper.toDetails(entity);
            // Vendor care details are looked up once per record and attached only when the care
            // belongs to this vendor; otherwise the record is returned without them.
            VendorPreventiveCareEntity vendorPreventiveCare = vendorPreventiveCareRepository
                    .findByVendorIdAndId(vendorId, entity.getPreventiveCareId()).orElse(null);
            if (null != vendorPreventiveCare) {
                VendorPreventiveCareDetails vendorPreventiveCareDetails = vendorPreventiveCareMapper
                        .toVendorPreventiveCareDetails(vendorPreventiveCare);
                detail.setPreventiveCare(vendorPreventiveCareDetails);
            }

            result.add(detail);
        }
        return result;
    }

    public void addPatientExistingConditions(PatientHistoryDetailsRequest request, String patientId, String vendorId)
            throws UserInputException, ForbiddenAccessException {
        // Sanitize Data
        sanitizePatientExistingCondition(request, patientId);
        // Validate Data
        validatePatientExistingCondition(request, vendorId);

        // call create methods to create in the database
        createPatientExistingConditionsInRds(request);

    }

    private void sanitizePatientExistingCondition(PatientHistoryDetailsRequest request, String patientId) {
        // The patient id from the path replaces any id in the body.
        request.setPatientId(patientId);

    }

    private void validatePatientExistingCondition(PatientHistoryDetailsRequest request, String vendorId) throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(request.getPatientId())) {
            throw new UserInputException("No patient ID provided");
        }
        // The same patient checks as validatePreventiveCare, without the appointment part.
        Optional<PatientEntity> optionalPatient = patientRepository.findByVendorIdAndId(vendorId, request.getPatientId());
        if (!optionalPatient.isPresent()) {
            throw new UserInputException("Patient with Id " + request.getPatientId() + " not Present");
        } else {
            if (StringUtils.isNotBlank(vendorId) && !vendorId.equals(optionalPatient.get().getVendorId())) {
                throw new ForbiddenAccessException("Patient with Id " + request.getPatientId() + " not allowed.");
            }
        }

    }

    private void createPatientExistingConditionsInRds(PatientHistoryDetailsRequest request) {
        // Update or create patient Existing conditions
        Optional<PatientHistoryEntity> historyEntityOptional = patientHistoryRepository.findByPatientId(request.getPatientId());
        PatientHistoryEntity entity = historyEntityOptional.orElse(new PatientHistoryEntity());
        // Copies every same-named property from the request, nulls included, so fields left out of
        // the request clear the stored values; "id" is excluded so an existing row keeps its key.
        BeanUtils.copyProperties(request, entity, "id");
        patientHistoryRepository.save(entity);
    }

    public PatientHistoryDetails getPatientExistingConditions(String patientId, String vendorId)
            throws UserInputException, ForbiddenAccessException {
        PatientHistoryDetailsRequest request = new PatientHistoryDetailsRequest();
        request.setPatientId(patientId);
        validatePatientExistingCondition(request, vendorId);

        return getPatientExistingConditionsFromRDs(patientId);
    }

    private PatientHistoryDetails getPatientExistingConditionsFromRDs(String patientId) {
        // A patient with no stored history gets an empty details object rather than an error.
        PatientHistoryEntity historyEntity = patientHistoryRepository.findByPatientId(patientId).orElse(null);
        PatientHistoryDetails details = new PatientHistoryDetails();
        if (null != historyEntity) {
            BeanUtils.copyProperties(historyEntity, details);
        }

        return details;
    }

    public DataTableResponse<List<PatientDetails>> searchPatient(SearchPatientRequest searchPatientRequest)
            throws UserInputException {

        // Limit, offset and order are checked before the query is handed to the SQL repository.
        validateLimitOffset(searchPatientRequest.getLimit(), searchPatientRequest.getOffset());
        validateOrderBy(searchPatientRequest.getOrderBy());

        return sqlRepository.searchPatient(searchPatientRequest);
    }

    public List<AutoSuggest> autoSuggestSearch(DataTableSearchRequest dataTableSearchRequest) throws UserInputException {
        // Only limit and offset are validated here; no order check runs for auto-suggest.
        validateLimitOffset(dataTableSearchRequest.getLimit(), dataTableSearchRequest.getOffset());
        return sqlRepository.patientAutoSuggestSearch(dataTableSearchRequest);
    }

    public String getPatientName(String patientId) throws ResourceNotFoundException {
        PatientEntity patientEntity = patientRepository.findById(patientId).orElse(null);
        // Lookup by id alone, with no vendor scoping; a missing patient gives
        // ResourceNotFoundException.
        if(patientEntity == null) {
            throw new ResourceNotFoundException("No patient found for the order with patient Id " + patientId);
        }
        // The name is the first name, a space, then the last name.
        return patientEntity.getFirstName() +" "+patientEntity.getLastName();
    }
}
