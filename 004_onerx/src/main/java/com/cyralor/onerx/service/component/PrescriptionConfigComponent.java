/*
 * Serves the prescription-writing screens: prefix auto-suggest over shared master lists of
 * advises, diagnoses, symptoms and tests; per-doctor quick-reference rows that are added, searched
 * and deleted; and a per-doctor print configuration. Public methods check their input with the
 * private helpers required and doctor, then save or query through the injected repositories. All
 * six quick-reference searches run through one generic search helper, which takes a specification
 * factory, a repository finder and an entity-to-details mapper. The four image uploads and
 * deletions go through storeImage and deleteImage with a getter and setter pair for the matching
 * column. The caller's vendor id and doctor id come from the inherited UserContext.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.doctor.PrescriptionMargin;
import com.cyralor.onerx.model.doctor.PrintConfig;
import com.cyralor.onerx.model.doctor.TemplateType;
import com.cyralor.onerx.model.doctor.UseTemplate;
import com.cyralor.onerx.model.doctor.VitalConfig;
import com.cyralor.onerx.model.prescription.advise.AdviseDetails;
import com.cyralor.onerx.model.prescription.advise.NewAdvise;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisDetails;
import com.cyralor.onerx.model.prescription.diagnosis.NewDiagnosis;
import com.cyralor.onerx.model.prescription.investigation.InvestigationDetails;
import com.cyralor.onerx.model.prescription.investigation.NewInvestigation;
import com.cyralor.onerx.model.prescription.medicine.DoctorMedicineReference;
import com.cyralor.onerx.model.prescription.procedure.NewProcedure;
import com.cyralor.onerx.model.prescription.procedure.Procedure;
import com.cyralor.onerx.model.prescription.procedure.ProcedureDetails;
import com.cyralor.onerx.model.prescription.symptom.NewSymptom;
import com.cyralor.onerx.model.prescription.symptom.SymptomDetails;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig;
import com.cyralor.onerx.service.entity.AdviseEntity;
import com.cyralor.onerx.service.entity.DiagnosisEntity;
import com.cyralor.onerx.service.entity.DoctorAdviseReferenceEntity;
import com.cyralor.onerx.service.entity.DoctorDiagnosisReferenceEntity;
import com.cyralor.onerx.service.entity.DoctorInvestigationReferenceEntity;
import com.cyralor.onerx.service.entity.DoctorMedicineReferenceEntity;
import com.cyralor.onerx.service.entity.DoctorPrescriptionConfigEntity;
import com.cyralor.onerx.service.entity.DoctorProcedureReferenceEntity;
import com.cyralor.onerx.service.entity.DoctorSymptomReferenceEntity;
import com.cyralor.onerx.service.entity.ProcedureEntity;
import com.cyralor.onerx.service.entity.SymptomEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.specification.DoctorAdviseSpecification;
import com.cyralor.onerx.service.pojo.specification.DoctorDiagnosticSpecification;
import com.cyralor.onerx.service.pojo.specification.DoctorInvestigationSpecification;
import com.cyralor.onerx.service.pojo.specification.DoctorMedicineSpecification;
import com.cyralor.onerx.service.pojo.specification.DoctorProcedureSpecification;
import com.cyralor.onerx.service.pojo.specification.DoctorSymptomsSpecification;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;
import com.cyralor.onerx.service.repository.AdviseRepository;
import com.cyralor.onerx.service.repository.DiagnosisRepository;
import com.cyralor.onerx.service.repository.DoctorAdviseReferenceRepository;
import com.cyralor.onerx.service.repository.DoctorDiagnosisReferenceRepository;
import com.cyralor.onerx.service.repository.DoctorInvestigationReferenceRepository;
import com.cyralor.onerx.service.repository.DoctorMedicineReferenceRepository;
import com.cyralor.onerx.service.repository.DoctorPrescriptionConfigRepository;
import com.cyralor.onerx.service.repository.DoctorProcedureReferenceRepository;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.DoctorSymptomsReferenceRepository;
import com.cyralor.onerx.service.repository.ProcedureRepository;
import com.cyralor.onerx.service.repository.SymptomRepository;
import com.cyralor.onerx.service.repository.VendorCdssSearchRepository;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A doctor's prescription writing aids: the master lists of advises, diagnoses, symptoms and tests
 * (auto-suggest and new entries), the doctor's own quick-reference lists (advises, diagnoses,
 * symptoms, tests, investigations, medicines), and the look of the doctor's printed prescription
 * (header, footer, template and signature images, margins, template choice, print and vital flags).
 */
@Component("prescriptionConfigComponent")
public class PrescriptionConfigComponent extends UserContext {

    /**
     * Used only by storeImage, to log each stored image file name.
     */
    private static final Logger log = LogManager.getLogger(PrescriptionConfigComponent.class);

    /**
     * This repository and the next three hold the master lists, which are queried by name prefix
     * with no doctor filter.
     */
    @Resource(name = AdviseRepository.BEAN_NAME)
    private AdviseRepository adviseRepository;

    @Resource(name = DiagnosisRepository.BEAN_NAME)
    private DiagnosisRepository diagnosisRepository;

    @Resource(name = SymptomRepository.BEAN_NAME)
    private SymptomRepository symptomRepository;

    @Resource(name = ProcedureRepository.BEAN_NAME)
    private ProcedureRepository procedureRepository;

    /**
     * The Doctor...Reference repositories hold the quick-reference rows; every row is saved with a
     * doctor id, and search and delete always filter on it.
     */
    @Resource(name = DoctorAdviseReferenceRepository.BEAN_NAME)
    private DoctorAdviseReferenceRepository doctorAdviseReferenceRepository;

    @Resource(name = DoctorDiagnosisReferenceRepository.BEAN_NAME)
    private DoctorDiagnosisReferenceRepository doctorDiagnosisReferenceRepository;

    @Resource(name = DoctorSymptomsReferenceRepository.BEAN_NAME)
    private DoctorSymptomsReferenceRepository doctorSymptomsReferenceRepository;

    @Resource(name = DoctorProcedureReferenceRepository.BEAN_NAME)
    private DoctorProcedureReferenceRepository doctorProcedureReferenceRepository;

    @Resource(name = DoctorInvestigationReferenceRepository.BEAN_NAME)
    private DoctorInvestigationReferenceRepository doctorInvestigationReferenceRepository;

    @Resource(name = DoctorMedicineReferenceRepository.BEAN_NAME)
    private DoctorMedicineReferenceRepository doctorMedicineReferenceRepository;

    /**
     * Holds at most one print configuration looked up per doctor through findByDoctorId; config()
     * builds an unsaved one when none exists.
     */
    @Resource(name = DoctorPrescriptionConfigRepository.BEAN_NAME)
    private DoctorPrescriptionConfigRepository doctorPrescriptionConfigRepository;

    /**
     * Used to check that a doctor id exists and to attach the doctor to a newly built print
     * configuration.
     */
    @Resource(name = DoctorRepository.BEAN_NAME)
    private DoctorRepository doctorRepository;

    /**
     * Stores, locates and deletes the header, footer, template and signature images, each in its
     * own folder.
     */
    @Resource(name = FileStorageComponent.BEAN_NAME)
    private FileStorageComponent fileStorageComponent;

    /**
     * Read only by procedureAutoSuggest, to fetch the caller's vendor and its test search endpoint
     * settings.
     */
    @Resource(name = OnerxCacheManager.BEAN_NAME)
    private OnerxCacheManager onerxCacheManager;

    /**
     * Calls a vendor's own test search endpoint when one is configured.
     */
    @Resource(name = VendorCdssSearchRepository.BEAN_NAME)
    private VendorCdssSearchRepository vendorCdssSearchRepository;

    // ---- master lists: auto-suggest and new entries ----

    public List<AutoSuggest> adviseAutoSuggest(final String searchText, final PageFilter pageFilter) throws UserInputException {
        // The page filter is checked before the blank test, so a bad filter is rejected even when
        // there is nothing to search.
        validatePageFilter(pageFilter);
        // Blank or null text returns an empty mutable list without touching the database.
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        // The prefix pattern from startsWith and the offset-based page turn the filter into one
        // LIKE query; for example, " fev" becomes "fev%".
        final Page<AdviseEntity> page = adviseRepository.findAllByAdviseStartsWith(startsWith(searchText), new OffsetBasedPageRequest(pageFilter));
        final List<AutoSuggest> list = new ArrayList<>();
        // The numeric entity id is turned into a string because AutoSuggest carries string ids,
        // the same form the vendor path returns.
        page.forEach(it -> list.add(new AutoSuggest(it.getAdvise(), String.valueOf(it.getId()))));
        return list;
    }

    /**
     * Same flow as adviseAutoSuggest, over diagnosis names.
     */
    public List<AutoSuggest> diagnosisAutoSuggest(final String searchText, final PageFilter pageFilter) throws UserInputException {
        validatePageFilter(pageFilter);
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        final Page<DiagnosisEntity> page = diagnosisRepository.findAllByDiagnosisNameStartsWith(startsWith(searchText), new OffsetBasedPageRequest(pageFilter));
        final List<AutoSuggest> list = new ArrayList<>();
        page.forEach(it -> list.add(new AutoSuggest(it.getDiagnosisName(), String.valueOf(it.getId()))));
        return list;
    }

    /**
     * Same flow as adviseAutoSuggest, over symptom names.
     */
    public List<AutoSuggest> symptomAutoSuggest(final String searchText, final PageFilter pageFilter) throws UserInputException {
        validatePageFilter(pageFilter);
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        final Page<SymptomEntity> page = symptomRepository.findAllBySymptomNameStartsWith(startsWith(searchText), new OffsetBasedPageRequest(pageFilter));
        final List<AutoSuggest> list = new ArrayList<>();
        page.forEach(it -> list.add(new AutoSuggest(it.getSymptomName(), String.valueOf(it.getId()))));
        return list;
    }

    /**
     * A vendor with its own test search endpoint gets the tests from it (the pharmacy order id is
     * passed on); everyone else searches the master list of tests.
     */
    public List<AutoSuggest> procedureAutoSuggest(final String searchText, final PageFilter pageFilter, final String pharmacyOrderId)
            throws UserInputException, ForbiddenAccessException {
        validatePageFilter(pageFilter);
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        final List<AutoSuggest> list = new ArrayList<>();
        // A vendor id that is blank or "ROOT" skips the vendor lookup and falls through to the
        // master list.
        if (StringUtils.isNotBlank(getVendorId()) && !"ROOT".equals(getVendorId())) {
            final VendorProcedureSearchEndpointConfig config = onerxCacheManager.getVendor(getVendorId()).getVendorProcedureSearchEndpointConfig();
            // A vendor without an endpoint config also falls through to the master list.
            if (config != null) {
                // Only the filter's count reaches the vendor endpoint; its offset is not passed
                // on, and the pharmacy order id goes along as is.
                for (Procedure procedure : vendorCdssSearchRepository.getVendorProcedureAutoSuggest(config, searchText, pharmacyOrderId,
                        pageFilter.getCount())) {
                    list.add(new AutoSuggest(procedure.getName(), procedure.getId()));
                }
                // Vendor results are returned even when empty; there is no fallback to the master
                // list once an endpoint is configured.
                return list;
            }
        }
        // The same list object is filled here, so the master-list path and the vendor path return
        // the same shape.
        final Page<ProcedureEntity> page = procedureRepository.findAllByTestsStartsWith(startsWith(searchText), new OffsetBasedPageRequest(pageFilter));
        page.forEach(it -> list.add(new AutoSuggest(it.getTestName(), String.valueOf(it.getId()))));
        return list;
    }

    /**
     * Any exception, checked or not, rolls the save back; the four create methods share this
     * setting.
     */
    @Transactional(rollbackFor = Exception.class)
    public AdviseDetails createAdvise(final NewAdvise advise) throws UserInputException {
        // required trims the text and rejects a null request or blank text before anything is
        // saved.
        final String text = required(advise == null ? null : advise.getAdvise(), "Advise");
        final AdviseEntity saved = adviseRepository.save(AdviseEntity.builder().advise(text).build());
        // The id is read from the saved entity, so the caller gets the id the database assigned.
        return new AdviseDetails(saved.getAdvise(), saved.getId());
    }

    @Transactional(rollbackFor = Exception.class)
    public DiagnosisDetails createDiagnosis(final NewDiagnosis diagnosis) throws UserInputException {
        // Same rule as createAdvise: the trimmed name is stored, and blank or missing names are
        // refused with "Diagnosis name is required".
        final String name = required(diagnosis == null ? null : diagnosis.getDiagnosisName(), "Diagnosis name");
        final DiagnosisEntity entity = new DiagnosisEntity();
        entity.setDiagnosisName(name);
        final DiagnosisEntity saved = diagnosisRepository.save(entity);
        return new DiagnosisDetails(saved.getDiagnosisName(), saved.getId());
    }

    @Transactional(rollbackFor = Exception.class)
    public SymptomDetails createSymptom(final NewSymptom symptom) throws UserInputException {
        final String name = required(symptom == null ? null : symptom.getSymptomName(), "Symptom name");
        final SymptomEntity saved = symptomRepository.save(SymptomEntity.builder().symptomName(name).build());
        return new SymptomDetails(saved.getSymptomName(), saved.getId());
    }

    @Transactional(rollbackFor = Exception.class)
    public ProcedureDetails createProcedure(final NewProcedure procedure) throws UserInputException {
        final String name = required(procedure == null ? null : procedure.getTestName(), "Test name");
        final ProcedureEntity entity = new ProcedureEntity();
        entity.setTestName(name);
        final ProcedureEntity saved = procedureRepository.save(entity);
        return new ProcedureDetails(saved.getTestName(), saved.getId());
    }

    // ---- the doctor's quick-reference lists ----

    public AdviseDetails addAdviseForQuickRefrence(final NewAdvise advise, final String doctorId) throws UserInputException {
        final DoctorAdviseReferenceEntity entity = new DoctorAdviseReferenceEntity();
        // The doctor id is checked before the text, so a bad doctor id is reported even when the
        // advise is also blank.
        entity.setDoctorId(doctor(doctorId));
        entity.setAdvise(required(advise == null ? null : advise.getAdvise(), "Advise"));
        final DoctorAdviseReferenceEntity saved = doctorAdviseReferenceRepository.save(entity);
        return new AdviseDetails(saved.getAdvise(), saved.getId());
    }

    public DiagnosisDetails addDiagnosisForQuickReference(final NewDiagnosis diagnosis, final String doctorId) throws UserInputException {
        final DoctorDiagnosisReferenceEntity entity = new DoctorDiagnosisReferenceEntity();
        // Each quick-reference add follows this order: validate the doctor, set the trimmed text,
        // save, and return text and new id.
        entity.setDoctorId(doctor(doctorId));
        entity.setDiagnosisName(required(diagnosis == null ? null : diagnosis.getDiagnosisName(), "Diagnosis name"));
        final DoctorDiagnosisReferenceEntity saved = doctorDiagnosisReferenceRepository.save(entity);
        return new DiagnosisDetails(saved.getDiagnosisName(), saved.getId());
    }

    public SymptomDetails addSymptomsForQuickReference(final NewSymptom symptom, final String doctorId) throws UserInputException {
        final DoctorSymptomReferenceEntity entity = new DoctorSymptomReferenceEntity();
        entity.setDoctorId(doctor(doctorId));
        entity.setSymptomName(required(symptom == null ? null : symptom.getSymptomName(), "Symptom name"));
        final DoctorSymptomReferenceEntity saved = doctorSymptomsReferenceRepository.save(entity);
        return new SymptomDetails(saved.getSymptomName(), saved.getId());
    }

    public ProcedureDetails addProcedureForQuickReference(final NewProcedure procedure, final String doctorId) throws UserInputException {
        final DoctorProcedureReferenceEntity entity = new DoctorProcedureReferenceEntity();
        entity.setDoctorId(doctor(doctorId));
        entity.setTestName(required(procedure == null ? null : procedure.getTestName(), "Test name"));
        final DoctorProcedureReferenceEntity saved = doctorProcedureReferenceRepository.save(entity);
        return new ProcedureDetails(saved.getTestName(), saved.getId());
    }

    public InvestigationDetails addInvestigationForQuickRefrence(final NewInvestigation investigation, final String doctorId)
            throws UserInputException {
        final DoctorInvestigationReferenceEntity entity = new DoctorInvestigationReferenceEntity();
        entity.setDoctorId(doctor(doctorId));
        // The stored investigation text is trimmed; a null request counts the same as blank text.
        entity.setInvestigation(required(investigation == null ? null : investigation.getInvestigation(), "Investigation"));
        final DoctorInvestigationReferenceEntity saved = doctorInvestigationReferenceRepository.save(entity);
        return new InvestigationDetails(saved.getInvestigation(), saved.getId());
    }

    /** Saves a new medicine of the doctor, or updates the doctor's own one when the id is given. */
    public DoctorMedicineReference addMedicine(final DoctorMedicineReference medicine, final String doctorId) throws UserInputException {
        // The doctor is checked first, then the medicine itself, then its name.
        final String doctor = doctor(doctorId);
        if (medicine == null) {
            throw new UserInputException("Medicine is required");
        }
        required(medicine.getMedicineName(), "Medicine name");
        DoctorMedicineReferenceEntity entity = new DoctorMedicineReferenceEntity();
        // With an id, the stored row is loaded and must belong to the same doctor; a missing row
        // or another doctor's row both give "Invalid medicine id".
        if (medicine.getId() != null) {
            entity = doctorMedicineReferenceRepository.findById(medicine.getId()).filter(m -> doctor.equals(m.getDoctorId()))
                    .orElseThrow(() -> new UserInputException("Invalid medicine id"));
        } else {
            // Only a brand-new medicine is stamped with a creation time; an update keeps the
            // stored one.
            entity.setCreateTimeMillis(System.currentTimeMillis());
        }
        // All matching fields are copied from the request except id and createTimeMillis, so the
        // stored id and creation time survive an update.
        BeanUtils.copyProperties(medicine, entity, "id", "createTimeMillis");
        // Set after the copy, so a doctor id carried in the request body can never replace the
        // validated one.
        entity.setDoctorId(doctor);
        final DoctorMedicineReferenceEntity saved = doctorMedicineReferenceRepository.save(entity);
        final DoctorMedicineReference details = new DoctorMedicineReference();
        // The reply is a full field copy of the saved entity, including its id and creation time.
        BeanUtils.copyProperties(saved, details);
        return details;
    }

    public DataTableResponse<List<AdviseDetails>> searchAdvise(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        // The field name given here is both the one matched by LIKE and the only sort field
        // allowed besides id.
        return search(request, doctorId, "advise", DoctorAdviseSpecification::new, doctorAdviseReferenceRepository::findAll,
                it -> new AdviseDetails(it.getAdvise(), it.getId()));
    }

    public DataTableResponse<List<DiagnosisDetails>> searchDiagnosis(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        return search(request, doctorId, "diagnosisName", DoctorDiagnosticSpecification::new, doctorDiagnosisReferenceRepository::findAll,
                it -> new DiagnosisDetails(it.getDiagnosisName(), it.getId()));
    }

    public DataTableResponse<List<SymptomDetails>> searchSymptoms(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        return search(request, doctorId, "symptomName", DoctorSymptomsSpecification::new, doctorSymptomsReferenceRepository::findAll,
                it -> new SymptomDetails(it.getSymptomName(), it.getId()));
    }

    public DataTableResponse<List<ProcedureDetails>> searchProcedures(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        return search(request, doctorId, "testName", DoctorProcedureSpecification::new, doctorProcedureReferenceRepository::findAll,
                it -> new ProcedureDetails(it.getTestName(), it.getId()));
    }

    public DataTableResponse<List<InvestigationDetails>> searchInvestigations(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        return search(request, doctorId, "investigation", DoctorInvestigationSpecification::new,
                doctorInvestigationReferenceRepository::findAll, it -> new InvestigationDetails(it.getInvestigation(), it.getId()));
    }

    public DataTableResponse<List<DoctorMedicineReference>> searchMedicine(final DataTableSearchRequest request, final String doctorId)
            throws UserInputException {
        // Unlike the other searches, which send back text and id, medicines are returned with
        // every field copied from the entity.
        return search(request, doctorId, "medicineName", DoctorMedicineSpecification::new, doctorMedicineReferenceRepository::findAll, it -> {
            final DoctorMedicineReference details = new DoctorMedicineReference();
            BeanUtils.copyProperties(it, details);
            return details;
        });
    }

    public void deleteAdvise(final int id, final String doctorId) throws UserInputException {
        // The delete matches both the id and the doctor, so one doctor's call cannot remove
        // another doctor's row.
        doctorAdviseReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    @Transactional(rollbackFor = Exception.class) // its repository, unlike the others, is not transactional
    public void deleteDiagnosis(final int id, final String doctorId) throws UserInputException {
        doctorDiagnosisReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    public void deleteSymptom(final int id, final String doctorId) throws UserInputException {
        doctorSymptomsReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    public void deleteProcedure(final int id, final String doctorId) throws UserInputException {
        doctorProcedureReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    public void deleteInvestigation(final int id, final String doctorId) throws UserInputException {
        doctorInvestigationReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    public void deleteMedicine(final int id, final String doctorId) throws UserInputException {
        doctorMedicineReferenceRepository.deleteByIdAndDoctorId(id, doctor(doctorId));
    }

    // ---- the printed prescription's look ----

    public String addHeader(final InputStream image, final FormDataContentDisposition fileDetail, final String doctorId)
            throws UserInputException, SystemException {
        // Returns the public URL of the new header image, which is also what gets stored in the
        // configuration.
        return storeImage(image, fileDetail, doctorId, "header", FileStorageComponent.PRESCRIPTION_HEADER,
                DoctorPrescriptionConfigEntity::getHeader, DoctorPrescriptionConfigEntity::setHeader);
    }

    public String addFooter(final InputStream image, final FormDataContentDisposition fileDetail, final String doctorId)
            throws UserInputException, SystemException {
        return storeImage(image, fileDetail, doctorId, "footer", FileStorageComponent.PRESCRIPTION_FOOTER,
                DoctorPrescriptionConfigEntity::getFooter, DoctorPrescriptionConfigEntity::setFooter);
    }

    public String addTemplate(final InputStream image, final FormDataContentDisposition fileDetail, final String doctorId)
            throws UserInputException, SystemException {
        return storeImage(image, fileDetail, doctorId, "template", FileStorageComponent.PRESCRIPTION_TEMPLATE,
                DoctorPrescriptionConfigEntity::getTemplate, DoctorPrescriptionConfigEntity::setTemplate);
    }

    public String addSignature(final InputStream image, final FormDataContentDisposition fileDetail, final String doctorId)
            throws UserInputException, SystemException {
        return storeImage(image, fileDetail, doctorId, "signature", FileStorageComponent.PRESCRIPTION_SIGNATURE,
                DoctorPrescriptionConfigEntity::getSignature, DoctorPrescriptionConfigEntity::setSignature);
    }

    public void deleteHeader(final String doctorId) throws UserInputException {
        // Clears the stored header URL and removes the stored file; fails when no header is set.
        deleteImage(doctorId, FileStorageComponent.PRESCRIPTION_HEADER, DoctorPrescriptionConfigEntity::getHeader,
                DoctorPrescriptionConfigEntity::setHeader);
    }

    public void deleteFooter(final String doctorId) throws UserInputException {
        deleteImage(doctorId, FileStorageComponent.PRESCRIPTION_FOOTER, DoctorPrescriptionConfigEntity::getFooter,
                DoctorPrescriptionConfigEntity::setFooter);
    }

    public void deleteTemplate(final String doctorId) throws UserInputException {
        deleteImage(doctorId, FileStorageComponent.PRESCRIPTION_TEMPLATE, DoctorPrescriptionConfigEntity::getTemplate,
                DoctorPrescriptionConfigEntity::setTemplate);
    }

    public void deleteSignature(final String doctorId) throws UserInputException {
        deleteImage(doctorId, FileStorageComponent.PRESCRIPTION_SIGNATURE, DoctorPrescriptionConfigEntity::getSignature,
                DoctorPrescriptionConfigEntity::setSignature);
    }

    /** Margins are in pixels of the printed page; none may be negative. */
    public void updatePrescriptionMargin(final PrescriptionMargin margin, final String doctorId) throws UserInputException {
        // A null body is refused before any lookup.
        if (margin == null) {
            throw new UserInputException("Margin is required");
        }
        // Zero is allowed; only values below zero are refused, and all four margins are checked
        // before any is written.
        if (margin.getMarginTop() < 0 || margin.getMarginBottom() < 0 || margin.getMarginLeft() < 0 || margin.getMarginRight() < 0) {
            throw new UserInputException("Margins can not be negative");
        }
        // Fetches or builds the doctor's configuration; it is written only by the save below.
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        config.setMarginTop(margin.getMarginTop());
        config.setMarginBottom(margin.getMarginBottom());
        config.setMarginLeft(margin.getMarginLeft());
        config.setMarginRight(margin.getMarginRight());
        doctorPrescriptionConfigRepository.save(config);
    }

    /** 1 prints on the doctor's uploaded template image, 0 on the plain page with header and footer. */
    public void setUseTemplate(final UseTemplate useTemplate, final String doctorId) throws UserInputException {
        // Accepts exactly 0 or 1; null, 2 or -1 are all refused.
        if (useTemplate == null || useTemplate.getUseTemplate() == null
                || (useTemplate.getUseTemplate() != 0 && useTemplate.getUseTemplate() != 1)) {
            throw new UserInputException("Use template must be 0 or 1");
        }
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        // Switching to template printing needs a stored template URL; switching to 0 has no such
        // check.
        if (useTemplate.getUseTemplate() == 1 && StringUtils.isBlank(config.getTemplate())) {
            throw new UserInputException("Please upload a template first");
        }
        config.setUseTemplate(useTemplate.getUseTemplate());
        doctorPrescriptionConfigRepository.save(config);
    }

    public void updatePrescriptionTemplateType(final TemplateType templateType, final String doctorId) throws UserInputException {
        // The trimmed template type is stored as is; there is no check against a fixed set of
        // values.
        final String type = required(templateType == null ? null : templateType.getPrescriptionVisualTemplate(), "Template type");
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        config.setPrescriptionVisualTemplate(type);
        doctorPrescriptionConfigRepository.save(config);
    }

    /** Copies the flags that are set; an unset (null) flag keeps its stored value. */
    public void updatePrintConfig(final PrintConfig printConfig, final String doctorId) throws UserInputException {
        if (printConfig == null) {
            throw new UserInputException("Print configuration is required");
        }
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        // Only the non-null properties of the request are written; see copyNonNull.
        copyNonNull(printConfig, config);
        doctorPrescriptionConfigRepository.save(config);
    }

    /** Copies the flags that are set; an unset (null) flag keeps its stored value. */
    public void updateVitalConfig(final VitalConfig vitalConfig, final String doctorId) throws UserInputException {
        if (vitalConfig == null) {
            throw new UserInputException("Vital configuration is required");
        }
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        // Same partial update as updatePrintConfig, with the vital flags.
        copyNonNull(vitalConfig, config);
        doctorPrescriptionConfigRepository.save(config);
    }

    // ---- helpers ----

    private <E, D> DataTableResponse<List<D>> search(final DataTableSearchRequest request, final String doctorId, final String field,
            final Function<SearchCriteria, Specification<E>> specOf,
            final PageFinder<E> finder, final Function<E, D> mapper) throws UserInputException {
        // A null request is refused before the doctor id is checked.
        if (request == null) {
            throw new UserInputException("Search request is required");
        }
        final String doctor = doctor(doctorId);
        // Limit, offset and order direction are checked by inherited validators; validateOrderBy
        // returns the direction string used below.
        validateLimitOffset(request.getLimit(), request.getOffset());
        final String order = validateOrderBy(request.getOrderBy());
        // Starts with a specification that adds no restriction; each join below adds one condition
        // to it.
        Specification<E> spec = Objects.requireNonNull(Specification.where(null));
        // The doctor condition is always added, so results never include another doctor's rows.
        spec = join(spec, specOf.apply(new SearchCriteria("doctorId", "=", doctor)));
        // A text condition is added only for non-blank search text. For example, text " cough " on
        // symptoms adds symptomName LIKE "cough" next to doctorId = the doctor.
        if (StringUtils.isNotBlank(request.getSearchText())) {
            spec = join(spec, specOf.apply(new SearchCriteria(field, "LIKE", request.getSearchText().trim())));
        }
        // A blank sortBy falls back to id; any value other than id or this list's own field is
        // refused.
        final String sortBy = StringUtils.defaultIfBlank(request.getSortBy(), "id");
        if (!"id".equals(sortBy) && !field.equals(sortBy)) {
            throw new UserInputException("Invalid sort by value. Supported values are id, " + field + ".");
        }
        // Sort.Direction.fromString accepts asc or desc in any case and throws
        // IllegalArgumentException otherwise.
        final Sort sort = Sort.by(Sort.Direction.fromString(order), sortBy);
        final Page<E> page = finder.findAll(spec, new OffsetBasedPageRequest(request.getOffset(), request.getLimit(), sort));
        final List<D> data = new ArrayList<>();
        page.forEach(it -> data.add(mapper.apply(it)));
        // The total count is passed twice, once as the overall total and once as the filtered
        // total, with null for the last argument.
        return new DataTableResponse<>(data, page.getTotalElements(), page.getTotalElements(), null);
    }

    /** The findAll(Specification, Pageable) of a repository. */
    @FunctionalInterface
    private interface PageFinder<E> {
        /**
         * Matches each reference repository's findAll(Specification, Pageable), so a method
         * reference such as doctorAdviseReferenceRepository::findAll can be passed to search.
         */
        Page<E> findAll(Specification<E> spec, org.springframework.data.domain.Pageable pageable);
    }

    private String storeImage(final InputStream image, final FormDataContentDisposition fileDetail, final String doctorId,
            final String kind, final String folder, final Function<DoctorPrescriptionConfigEntity, String> getter,
            final BiConsumer<DoctorPrescriptionConfigEntity, String> setter) throws UserInputException, SystemException {
        // A missing stream, missing file details or blank file name is refused before the
        // configuration is read.
        if (image == null || fileDetail == null || StringUtils.isBlank(fileDetail.getFileName())) {
            throw new UserInputException("Image file is required");
        }
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        // The old URL is captured first so its file can be removed once the new one is in place.
        final String old = getter.apply(config);
        // The stored name is built from doctor id, image kind and current time, so repeated
        // uploads of one kind get distinct names.
        final String fileName = fileStorageComponent.storeFile(image, fileDetail,
                doctorId + "-" + kind + "-" + System.currentTimeMillis(), folder);
        final String url = fileStorageComponent.getFileUrl(fileName, folder);
        setter.accept(config, url);
        // The configuration is saved before the old file is removed; if storing or saving throws,
        // the old file is still there and still referenced.
        doctorPrescriptionConfigRepository.save(config);
        // The old file is removed only after the new URL is saved.
        removeStored(old, folder);
        log.info("Prescription {} of doctor {} stored as {}", kind, doctorId, fileName);
        return url;
    }

    private void deleteImage(final String doctorId, final String folder, final Function<DoctorPrescriptionConfigEntity, String> getter,
            final BiConsumer<DoctorPrescriptionConfigEntity, String> setter) throws UserInputException {
        final DoctorPrescriptionConfigEntity config = config(doctorId);
        final String old = getter.apply(config);
        // Deleting an image that was never set is a user error, not a silent no-op.
        if (StringUtils.isBlank(old)) {
            throw new UserInputException("No image to delete");
        }
        // The column is nulled and saved before the file is removed, so the configuration never
        // points at a file that was already deleted.
        setter.accept(config, null);
        doctorPrescriptionConfigRepository.save(config);
        removeStored(old, folder);
    }

    private void removeStored(final String url, final String folder) {
        // Only URLs that this file storage produced for the folder are deleted; any other URL is
        // left alone.
        if (fileStorageComponent.isStoredUrl(url, folder)) {
            // The file name is the URL with the folder's URL prefix cut off: with a 20-character
            // prefix from getFileUrl("", folder), the name is everything from index 20 on.
            fileStorageComponent.deleteFile(url.substring(fileStorageComponent.getFileUrl("", folder).length()), folder);
        }
    }

    /** The doctor's print configuration, created on first use. */
    private DoctorPrescriptionConfigEntity config(final String doctorId) throws UserInputException {
        // The doctor id is validated before any lookup, so a blank id never reaches the
        // repository.
        final String doctor = doctor(doctorId);
        // A doctor without a stored configuration gets a new unsaved entity; it becomes a row only
        // when the caller saves it.
        return doctorPrescriptionConfigRepository.findByDoctorId(doctor).orElseGet(() -> {
            final DoctorPrescriptionConfigEntity config = new DoctorPrescriptionConfigEntity();
            // The doctor is attached if found; otherwise the doctor reference is left null.
            config.setDoctor(doctorRepository.findById(doctor).orElse(null));
            return config;
        });
    }

    private String doctor(final String doctorId) throws UserInputException {
        // Blank or null ids are refused outright.
        if (StringUtils.isBlank(doctorId)) {
            throw new UserInputException("Doctor id is required");
        }
        // The caller's own doctor id from the context skips the existence query; any other id must
        // exist in the doctor table.
        if (!doctorId.equals(getDoctorId()) && !doctorRepository.existsById(doctorId)) {
            throw new UserInputException("Invalid doctor id");
        }
        // Returns the id unchanged, not trimmed, so callers store exactly what was sent.
        return doctorId;
    }

    private static void copyNonNull(final Object source, final DoctorPrescriptionConfigEntity target) {
        // Reads the source through a bean wrapper so every readable property can be checked for
        // null by name.
        final org.springframework.beans.BeanWrapper from = new org.springframework.beans.BeanWrapperImpl(source);
        final List<String> unset = new ArrayList<>();
        for (java.beans.PropertyDescriptor pd : from.getPropertyDescriptors()) {
            // Primitive properties are read back boxed and are never null, so they are always
            // copied; only null object properties are skipped.
            if (from.getPropertyValue(pd.getName()) == null) {
                unset.add(pd.getName());
            }
        }
        // Copies the remaining properties whose names match target setters. For example, a source
        // with one flag set and the rest null writes only that one flag.
        BeanUtils.copyProperties(source, target, unset.toArray(new String[0]));
    }

    private static String required(final String value, final String name) throws UserInputException {
        // Null, empty and whitespace-only text all give "<name> is required".
        if (StringUtils.isBlank(value)) {
            throw new UserInputException(name + " is required");
        }
        // The trimmed value is what callers store.
        return value.trim();
    }

    private static String startsWith(final String searchText) {
        // Callers check for blank text first, so trim here never sees null; "  Cough " becomes
        // "Cough%".
        return searchText.trim() + "%";
    }
}
