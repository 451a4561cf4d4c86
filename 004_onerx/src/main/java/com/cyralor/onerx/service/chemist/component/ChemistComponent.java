/*
 * Manages chemist records for a Spring service: creation, partial updates, settings changes, logo
 * upload, reads, paged search and status changes. createChemist validates the request, registers
 * an own vendor unless consultations route to a parent vendor, and then saves the chemist, a
 * zero-balance wallet, one active QR token and, for fitness chemists, a zero-price pricing row.
 * Every mutation loads the entity through getRequired, sets the audit user from resolveActor and
 * the current time, and saves it. Shared normalize helpers turn raw request numbers and flow names
 * into stored values, so create and update apply the same defaults and floors.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.vendor.AddVendorRequest;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistPricingEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistWalletEntity;
import com.cyralor.onerx.service.chemist.model.ChemistCreateRequest;
import com.cyralor.onerx.service.chemist.model.ChemistDetails;
import com.cyralor.onerx.service.chemist.model.ChemistSearchRequest;
import com.cyralor.onerx.service.chemist.model.ChemistUpdateRequest;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationTypeRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistPricingRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistQrCodeRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistSpecializationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistWalletRepository;
import com.cyralor.onerx.service.component.FileStorageComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.repository.VendorRepository;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.criteria.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Chemist lifecycle management: create, update, status transitions, search.
 *
 * <p>Each chemist is provisioned alongside a wallet row, a default QR code and,
 * unless its consultations route to a parent vendor, a vendor record (vendorId).
 */
@Component(ChemistComponent.BEAN_NAME)
public class ChemistComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(ChemistComponent.class);

    public static final String BEAN_NAME = "chemistComponent";

    /**
     * One shared generator serves all QR tokens; SecureRandom is safe for use from several
     * threads.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /** Minimum allowed QR auto-refresh interval (seconds). Values below this clamp up. */
    private static final int MIN_QR_REFRESH_SECONDS = 10;
    /** Default grace period for expired-QR scans, applied when a chemist has none set. */
    private static final int DEFAULT_QR_GRACE_SECONDS = 300;

    /** Default patient no-join window applied when a chemist has not set one. */
    private static final int DEFAULT_NO_SHOW_SECONDS = 300;
    /** Floor for the patient no-join window. */
    private static final int MIN_NO_SHOW_SECONDS = 30;

    /**
     * Resource fields are injected by bean name, so each name must match a registered bean.
     */
    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "chemistQrCodeRepository")
    private ChemistQrCodeRepository qrRepository;

    @Resource(name = "chemistWalletRepository")
    private ChemistWalletRepository walletRepository;

    @Resource(name = "vendorComponent")
    private VendorComponent vendorComponent;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Resource(name = "fileStorageComponent")
    private FileStorageComponent fileStorageComponent;

    @Resource(name = "chemistConsultationRepository")
    private ChemistConsultationRepository consultationRepository;

    @Resource(name = "chemistPricingRepository")
    private ChemistPricingRepository pricingRepository;

    @Resource(name = "chemistSpecializationRepository")
    private ChemistSpecializationRepository specializationRepository;

    @Resource(name = "chemistConsultationTypeRepository")
    private ChemistConsultationTypeRepository consultationTypeRepository;

    /* ------------------------------------------------------------------ */
    /*  Create / update                                                     */
    /* ------------------------------------------------------------------ */

    @Transactional(rollbackFor = Exception.class)
    public ChemistDetails createChemist(final ChemistCreateRequest request)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Name and owner phone are the only fields create insists on; blank means null, empty or
        // whitespace only.
        if (StringUtils.isBlank(request.getName())) {
            throw new UserInputException("name is required");
        }
        if (StringUtils.isBlank(request.getOwnerPhone())) {
            throw new UserInputException("ownerPhone is required");
        }

        // A null flag reads as false here, so the own-vendor path is the default.
        final boolean routeToParent = Boolean.TRUE.equals(request.getRouteToParentVendor());

        // Routed chemists skip the owner-phone duplicate check, so several routed chemists can
        // share one mobile.
        if (routeToParent) {
            // Consultations route to an existing parent vendor, so neither the own
            // vendor record nor the duplicate-by-mobile guard applies.
            validateRouteToParent(request);
        } else if (chemistRepository.existsByOwnerPhone(request.getOwnerPhone())) {
            // Only one chemist per owner mobile.
            throw new UserInputException("Chemist already exists for mobile " + request.getOwnerPhone());
        }

        // A random UUID gives 32 hex digits once its four dashes are removed; the first 24 become
        // the id, and buildVendorId later reuses the first 8 of those.
        final String chemistId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);

        // Chemists routing to a parent vendor get no vendor of their own.
        final String vendorId = routeToParent ? null : registerVendor(request.getName(), chemistId);

        // One timestamp and one actor are shared by the chemist, wallet, QR and pricing rows
        // written in this call.
        final long now = System.currentTimeMillis();
        final String actor = resolveActor();

        // Unset booleans fall into two groups: blockOnInsufficientBalance and the three fitness
        // checks default to TRUE when null, while the device, call, webhook and
        // certificate-to-patient flags are enabled only by an explicit TRUE.
        final ChemistEntity entity = ChemistEntity.builder()
                .id(chemistId)
                .vendorId(vendorId)
                .parentVendorId(resolveParentVendorId(request.getParentVendorId(), vendorId))
                .routeToParentVendor(routeToParent)
                .name(request.getName())
                .address(request.getAddress())
                .city(request.getCity())
                .state(request.getState())
                .pincode(request.getPincode())
                .ownerName(request.getOwnerName())
                .ownerPhone(request.getOwnerPhone())
                .ownerEmail(request.getOwnerEmail())
                .drugLicenseNumber(request.getDrugLicenseNumber())
                .gstNumber(request.getGstNumber())
                .documentUrls(request.getDocumentUrls())
                .status("ACTIVE")
                .blockOnInsufficientBalance(request.getBlockOnInsufficientBalance() == null
                        ? Boolean.TRUE : request.getBlockOnInsufficientBalance())
                .qrRefreshSeconds(normalizeRefreshSeconds(request.getQrRefreshSeconds()))
                .qrGraceSeconds(normalizeGraceSeconds(request.getQrGraceSeconds()))
                // Chemist-device consultation flow — off unless explicitly enabled.
                .consultationOnChemistDevice(Boolean.TRUE.equals(request.getConsultationOnChemistDevice()))
                .consultNoShowSeconds(normalizeNoShowSeconds(request.getConsultNoShowSeconds()))
                // Pharmacy call control — off unless explicitly enabled.
                .pharmacyCallEnabled(Boolean.TRUE.equals(request.getPharmacyCallEnabled()))
                .doNotCallPatient(Boolean.TRUE.equals(request.getDoNotCallPatient()))
                // QR-scan webhook — off unless explicitly enabled.
                .qrScanWebhookEnabled(Boolean.TRUE.equals(request.getQrScanWebhookEnabled()))
                // Fitness-certificate flow settings.
                .consultationFlow(normalizeFlow(request.getConsultationFlow()))
                .fitnessEmployerName(request.getFitnessEmployerName())
                .fitnessCertificateValidityMonths(normalizeValidityMonths(request.getFitnessCertificateValidityMonths()))
                .fitnessRequireVaccinationProof(request.getFitnessRequireVaccinationProof() == null
                        ? Boolean.TRUE : request.getFitnessRequireVaccinationProof())
                .fitnessRosterPrefillEnabled(request.getFitnessRosterPrefillEnabled() == null
                        ? Boolean.TRUE : request.getFitnessRosterPrefillEnabled())
                .fitnessBillReassessment(request.getFitnessBillReassessment() == null
                        ? Boolean.TRUE : request.getFitnessBillReassessment())
                .fitnessCertificateToPatient(Boolean.TRUE.equals(request.getFitnessCertificateToPatient()))
                .createBy(actor)
                .createTimeMillis(now)
                .build();
        // The chemist row is saved first; the wallet, QR and pricing rows that follow all point at
        // its id, and all these saves share this method's transaction, which rolls back on any
        // exception.
        chemistRepository.save(entity);

        // Each new chemist starts with a wallet balance of exactly zero.
        walletRepository.save(ChemistWalletEntity.builder()
                .chemistId(chemistId)
                .balance(java.math.BigDecimal.ZERO)
                .updateTimeMillis(now)
                .build());

        // A fresh active QR code is created alongside the chemist, carrying a 64-character random
        // token.
        qrRepository.save(ChemistQrCodeEntity.builder()
                .chemistId(chemistId)
                .token(generateQrToken())
                .active(Boolean.TRUE)
                .createBy(actor)
                .createTimeMillis(now)
                .build());

        // This has to run after the flow has been set on the entity, because the method returns
        // early unless the stored flow is FITNESS.
        provisionFitnessPricing(entity, actor, now);

        return ChemistDetails.from(entity);
    }

    /** Drop the cached chemist name so lookups re-read the fresh value from the DB. */
    private void evictChemistName(final String chemistId) {
        // A cache miss (ResourceNotFoundException) is only logged, so a rename still saves when no
        // name was cached.
        try {
            onerxCacheManager.clearCacheByKey("CHEMIST_NAME_CACHE", chemistId);
        } catch (ResourceNotFoundException e) {
            log.warn("Could not evict chemist name cache for {}", chemistId);
        }
    }

    /**
     * Works as a partial update: a null field leaves the stored value alone, and a blank name is
     * ignored rather than cleared.
     */
    @Transactional(rollbackFor = Exception.class)
    public ChemistDetails updateChemist(final String chemistId, final ChemistUpdateRequest req)
            throws UserInputException, ForbiddenAccessException {
        // Throws UserInputException when the id is unknown, so nothing below runs for a missing
        // chemist.
        final ChemistEntity entity = getRequired(chemistId);

        // A rename drops any cached name so the next lookup re-reads it from the DB.
        if (StringUtils.isNotBlank(req.getName()) && !req.getName().equals(entity.getName())) {
            entity.setName(req.getName());
            evictChemistName(chemistId);
        }
        if (req.getAddress() != null) {
            entity.setAddress(req.getAddress());
        }
        if (req.getCity() != null) {
            entity.setCity(req.getCity());
        }
        if (req.getState() != null) {
            entity.setState(req.getState());
        }
        if (req.getPincode() != null) {
            entity.setPincode(req.getPincode());
        }
        if (req.getOwnerName() != null) {
            entity.setOwnerName(req.getOwnerName());
        }
        // The uniqueness check is skipped for routed chemists and when the phone is unchanged, so
        // saving a chemist's own current phone never trips on its own row.
        if (req.getOwnerPhone() != null) {
            // Only one chemist per owner mobile, as at creation.
            if (!entity.isRouteToParentVendor() && !req.getOwnerPhone().equals(entity.getOwnerPhone())
                    && chemistRepository.existsByOwnerPhone(req.getOwnerPhone())) {
                throw new UserInputException("Chemist already exists for mobile " + req.getOwnerPhone());
            }
            entity.setOwnerPhone(req.getOwnerPhone());
        }
        if (req.getOwnerEmail() != null) {
            entity.setOwnerEmail(req.getOwnerEmail());
        }
        if (req.getDrugLicenseNumber() != null) {
            entity.setDrugLicenseNumber(req.getDrugLicenseNumber());
        }
        if (req.getGstNumber() != null) {
            entity.setGstNumber(req.getGstNumber());
        }
        if (req.getDocumentUrls() != null) {
            entity.setDocumentUrls(req.getDocumentUrls());
        }
        // A blank parentVendorId trims to null and clears the parent. For a routed chemist that
        // differs from the stored parent, so it is rejected, just like a switch to another vendor.
        if (req.getParentVendorId() != null) {
            final String parentVendorId = resolveParentVendorId(req.getParentVendorId(), entity.getVendorId());
            if (entity.isRouteToParentVendor() && !StringUtils.equals(parentVendorId, entity.getParentVendorId())) {
                throw new UserInputException("Parent company cannot be changed for a chemist that routes"
                        + " consultations to it");
            }
            entity.setParentVendorId(parentVendorId);
        }
        if (req.getBlockOnInsufficientBalance() != null) {
            entity.setBlockOnInsufficientBalance(req.getBlockOnInsufficientBalance());
        }
        if (req.getQrRefreshSeconds() != null) {
            entity.setQrRefreshSeconds(normalizeRefreshSeconds(req.getQrRefreshSeconds()));
        }
        if (req.getQrGraceSeconds() != null) {
            entity.setQrGraceSeconds(normalizeGraceSeconds(req.getQrGraceSeconds()));
        }
        if (req.getConsultationOnChemistDevice() != null) {
            entity.setConsultationOnChemistDevice(req.getConsultationOnChemistDevice());
        }
        if (req.getConsultNoShowSeconds() != null) {
            entity.setConsultNoShowSeconds(normalizeNoShowSeconds(req.getConsultNoShowSeconds()));
        }
        if (req.getPharmacyCallEnabled() != null) {
            entity.setPharmacyCallEnabled(req.getPharmacyCallEnabled());
        }
        if (req.getDoNotCallPatient() != null) {
            entity.setDoNotCallPatient(req.getDoNotCallPatient());
        }
        if (req.getQrScanWebhookEnabled() != null) {
            entity.setQrScanWebhookEnabled(req.getQrScanWebhookEnabled());
        }
        // Flow and fitness fields are handled separately, because changing the flow depends on
        // consultation history.
        applyFlowUpdate(entity, req);
        entity.setUpdateBy(resolveActor());
        entity.setUpdateTimeMillis(System.currentTimeMillis());
        chemistRepository.save(entity);
        return ChemistDetails.from(entity);
    }

    /**
     * Updates how the consultation OTP is delivered (PATIENT/CHEMIST recipient
     * and SMS/WHATSAPP channel). Audited through update fields like every other
     * mutation here.
     */
    @Transactional(rollbackFor = Exception.class)
    public ChemistDetails updateOtpRecipientMode(final String chemistId, final String mode,
            final String channel) throws UserInputException, ForbiddenAccessException {
        // Mode is required and must match exactly; null or lowercase values such as "patient" are
        // rejected.
        if (!"PATIENT".equals(mode)
                && !"CHEMIST".equals(mode)) {
            throw new UserInputException("Invalid OTP recipient mode: " + mode);
        }
        // A null channel is allowed and keeps the stored channel; only the mode is always written.
        if (channel != null
                && !"SMS".equals(channel)
                && !"WHATSAPP".equals(channel)) {
            throw new UserInputException("Invalid OTP channel: " + channel);
        }
        final ChemistEntity entity = getRequired(chemistId);
        entity.setOtpRecipientMode(mode);
        if (channel != null) {
            entity.setOtpChannel(channel);
        }
        entity.setUpdateBy(resolveActor());
        entity.setUpdateTimeMillis(System.currentTimeMillis());
        chemistRepository.save(entity);
        return ChemistDetails.from(entity);
    }

    /**
     * Update the QR-code policy fields (QR auto-refresh interval + expired-QR
     * grace period) together with the chemist-device, no-show and call settings,
     * leaving the wallet/owner policy untouched. Audited through update fields
     * like every other mutation here.
     */
    @Transactional(rollbackFor = Exception.class)
    public ChemistDetails updateQrSettings(final String chemistId, final Integer refreshSeconds,
            final Integer graceSeconds, final Boolean consultationOnChemistDevice,
            final Integer noShowSeconds, final Boolean pharmacyCallEnabled,
            final Boolean doNotCallPatient) throws UserInputException, ForbiddenAccessException {
        final ChemistEntity entity = getRequired(chemistId);
        // Unlike updateChemist, refresh and grace are always rewritten: a null refresh clears
        // auto-refresh, and a null grace resets it to 300 seconds.
        entity.setQrRefreshSeconds(normalizeRefreshSeconds(refreshSeconds));
        entity.setQrGraceSeconds(normalizeGraceSeconds(graceSeconds));
        // A null for any of the optional settings leaves the stored value untouched.
        if (consultationOnChemistDevice != null) {
            entity.setConsultationOnChemistDevice(consultationOnChemistDevice);
        }
        if (noShowSeconds != null) {
            entity.setConsultNoShowSeconds(normalizeNoShowSeconds(noShowSeconds));
        }
        if (pharmacyCallEnabled != null) {
            entity.setPharmacyCallEnabled(pharmacyCallEnabled);
        }
        if (doNotCallPatient != null) {
            entity.setDoNotCallPatient(doNotCallPatient);
        }
        entity.setUpdateBy(resolveActor());
        entity.setUpdateTimeMillis(System.currentTimeMillis());
        chemistRepository.save(entity);
        return ChemistDetails.from(entity);
    }

    /**
     * Uploads (or replaces) the chemist logo, persists the public URL on the
     * chemist entity, and returns it. The previously stored logo, if any, is
     * deleted afterwards.
     */
    public String uploadLogo(final String chemistId,
                             final InputStream uploadedInputStream,
                             final FormDataContentDisposition fileDetail)
            throws UserInputException, SystemException {
        // Loading the chemist first means an unknown id fails before any file is stored.
        final ChemistEntity entity = getRequired(chemistId);
        final String oldLogoUrl = entity.getLogoUrl();

        final String fileName;
        try {
            // A random UUID names the stored file, so uploads for the same chemist never overwrite
            // each other.
            fileName = fileStorageComponent.storeFile(uploadedInputStream, fileDetail,
                    UUID.randomUUID().toString(), "/chemist/logo/");
        } catch (FileUploadException e) {
            throw new SystemException("Error while uploading chemist logo", e);
        }
        // The public URL is built from the stored name and the same folder, /chemist/logo/.
        final String publicUrl = fileStorageComponent.getFileUrl(fileName, "/chemist/logo/");

        entity.setLogoUrl(publicUrl);
        entity.setUpdateBy(resolveActor());
        entity.setUpdateTimeMillis(System.currentTimeMillis());
        // The new URL is saved before the old file is deleted, so a failed delete never leaves the
        // chemist pointing at a missing logo.
        chemistRepository.save(entity);

        // Best-effort cleanup of a previously stored logo. A failed delete must not
        // fail the logo update, so it is swallowed and logged here.
        if (StringUtils.isNotBlank(oldLogoUrl)) {
            try {
                // FilenameUtils.getName keeps only the last path segment of the old URL, which is
                // then deleted from the same logo folder.
                fileStorageComponent.deleteFile(FilenameUtils.getName(oldLogoUrl),
                        "/chemist/logo/");
            } catch (Exception e) {
                log.warn("Failed to delete old chemist logo for chemistId={}", chemistId, e);
            }
        }

        return publicUrl;
    }

    /**
     * Creates the chemist's own vendor under the ONE_RX_CLIENT role and returns its id. The vendor
     * is read back after creation to set its pool and assignment flags, and a SystemException is
     * thrown if it cannot be found.
     */
    private String registerVendor(final String name, final String chemistId)
            throws UserInputException, SystemException {
        final String vendorId = buildVendorId(name, chemistId);
        final AddVendorRequest avr = new AddVendorRequest();
        avr.setId(vendorId);
        avr.setName(name);
        avr.setRoleName("ONE_RX_CLIENT");
        avr.setActive(true);
        avr.setCreatedTimeMillis(System.currentTimeMillis());
        vendorComponent.addVendorDetails(avr);

        // No dedicated doctor pool; doctors are assigned asynchronously.
        final VendorEntity vendor = vendorRepository.findById(vendorId)
                .orElseThrow(() -> new SystemException("Vendor created but not found: " + vendorId));
        // These two flags are written after addVendorDetails, on the re-read entity, so the saved
        // vendor carries them.
        vendor.setHasDedicatedDoctorPool(Boolean.FALSE);
        vendor.setUseAsyncDoctorAssignemnt(Boolean.TRUE);
        vendorRepository.save(vendor);
        return vendorId;
    }

    /**
     * Routed chemists have no vendor of their own, so their consultations must
     * point at an existing parent vendor. A fitness site cannot route to a
     * parent, so pairing the two is invalid.
     */
    private void validateRouteToParent(final ChemistCreateRequest request) throws UserInputException {
        // Only presence is checked here; resolveParentVendorId later confirms that the vendor
        // exists.
        if (StringUtils.isBlank(request.getParentVendorId())) {
            throw new UserInputException("Parent company is required when consultations are sent to"
                    + " the parent company");
        }
        // The flow is normalized first, so " fitness " is rejected just as "FITNESS" is.
        if ("FITNESS".equals(normalizeFlow(request.getConsultationFlow()))) {
            throw new UserInputException("A fitness site cannot send consultations to its parent company");
        }
    }

    /**
     * Validates and normalizes the parent vendor id. Must reference a real vendor
     * and cannot point at the chemist's own vendor.
     */
    private String resolveParentVendorId(final String rawParentVendorId, final String ownVendorId)
            throws UserInputException {
        // Whitespace-only input becomes null, which means no parent rather than an error.
        final String parentVendorId = StringUtils.trimToNull(rawParentVendorId);
        if (parentVendorId == null) {
            return null;
        }
        // In createChemist the own id is null for routed chemists, so this comparison can only
        // match for chemists that have their own vendor.
        if (StringUtils.equals(parentVendorId, ownVendorId)) {
            throw new UserInputException("Parent vendor cannot be the chemist's own vendor");
        }
        // Existence is checked through the vendor repository; no other property of the parent is
        // checked.
        if (vendorRepository.findById(parentVendorId).isEmpty()) {
            throw new UserInputException("Parent vendor not found: " + parentVendorId);
        }
        return parentVendorId;
    }

    /* ------------------------------------------------------------------ */
    /*  Reads                                                               */
    /* ------------------------------------------------------------------ */

    public ChemistDetails getChemist(final String chemistId) throws ResourceNotFoundException {
        // Unlike getRequired, a missing chemist here raises ResourceNotFoundException.
        final ChemistDetails details = ChemistDetails.from(chemistRepository.findById(chemistId)
                .orElseThrow(() -> new ResourceNotFoundException("Chemist not found: " + chemistId)));
        // The consultation flow can only be changed while the chemist has no
        // consultation history.
        details.setConsultationFlowEditable(consultationRepository.countByChemistId(chemistId) == 0L);
        return details;
    }

    /**
     * Shared loader for every mutation; an unknown id is reported as UserInputException.
     */
    public ChemistEntity getRequired(final String chemistId) throws UserInputException {
        return chemistRepository.findById(chemistId)
                .orElseThrow(() -> new UserInputException("Chemist not found: " + chemistId));
    }

    public List<ChemistDetails> search(final ChemistSearchRequest req) {
        // Defaults are offset 0 and limit 50, and a requested limit is capped at 200; a null
        // offset or limit is replaced before use.
        final int offset = req.getOffset() == null ? 0 : req.getOffset();
        final int limit = req.getLimit() == null ? 50 : Math.min(req.getLimit(), 200);
        // The offset becomes a page number by integer division, so it snaps down to a page
        // boundary: offset 120 with limit 50 gives page 2, which is rows 100 to 149. Math.max
        // protects only the division; Spring's PageRequest rejects a page size below one with
        // IllegalArgumentException.
        final PageRequest page = PageRequest.of(offset / Math.max(limit, 1), limit,
                Sort.by(Sort.Direction.DESC, "createTimeMillis"));
        final var spec = (Specification<ChemistEntity>) (root, query, cb) -> {
            final List<Predicate> preds = new ArrayList<>();
            if (StringUtils.isNotBlank(req.getNameLike())) {
                // Name matching ignores case by lowering both the column and the input, and finds
                // the text anywhere in the name.
                preds.add(cb.like(cb.lower(root.get("name")), "%" + req.getNameLike().toLowerCase() + "%"));
            }
            // City, state and status must match exactly, case included.
            if (StringUtils.isNotBlank(req.getCity())) {
                preds.add(cb.equal(root.get("city"), req.getCity()));
            }
            if (StringUtils.isNotBlank(req.getState())) {
                preds.add(cb.equal(root.get("state"), req.getState()));
            }
            if (StringUtils.isNotBlank(req.getStatus())) {
                preds.add(cb.equal(root.get("status"), req.getStatus()));
            }
            // With no filters the predicate list is empty, and cb.and of nothing matches every
            // row.
            return cb.and(preds.toArray(new Predicate[0]));
        };
        final List<ChemistDetails> results = new ArrayList<>();
        // Results are newest first by createTimeMillis, mapped one by one to ChemistDetails.
        chemistRepository.findAll(spec, page).forEach(e -> results.add(ChemistDetails.from(e)));
        return results;
    }

    /* ------------------------------------------------------------------ */
    /*  Status changes                                                      */
    /* ------------------------------------------------------------------ */

    @Transactional(rollbackFor = Exception.class)
    public void setStatus(final String chemistId, final String newStatus)
            throws UserInputException, ForbiddenAccessException {
        final ChemistEntity e = getRequired(chemistId);
        // The status string is stored exactly as given; createChemist sets ACTIVE at creation.
        e.setStatus(newStatus);
        e.setUpdateBy(resolveActor());
        e.setUpdateTimeMillis(System.currentTimeMillis());
        chemistRepository.save(e);
    }

    /* ------------------------------------------------------------------ */
    /*  Vendor lookup                                                       */
    /* ------------------------------------------------------------------ */

    public Optional<ChemistEntity> findByVendorId(final String vendorId) {
        // Matches on the chemist's own vendorId, not on parentVendorId.
        return chemistRepository.findByVendorId(vendorId);
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                             */
    /* ------------------------------------------------------------------ */

    private String buildVendorId(final String name, final String chemistId) {
        // Whitespace and then every character other than A-Z, a-z and 0-9 are removed. "Sri Ram
        // Pharma & Co." becomes SriRamPharmaCo, then chemist-sriramPharmaco-<first 8 of id> once
        // lowercased in full. A name made only of symbols leaves an empty base and two adjacent
        // dashes.
        final String base = StringUtils.isBlank(name) ? "chemist"
                : StringUtils.capitalize(name).replaceAll("\\s+", "").replaceAll("[^A-Za-z0-9]", "");
        return ("chemist-" + base + "-" + chemistId.substring(0, 8)).toLowerCase();
    }

    private String generateQrToken() {
        // URL-safe token: 48 random bytes, base64url-encoded -> 64 chars
        final byte[] buf = new byte[48];
        SECURE_RANDOM.nextBytes(buf);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buf);
    }

    /**
     * Normalize a requested QR refresh interval. Null/non-positive disables
     * auto-refresh (stored null). Positive values are clamped to the safety floor.
     */
    private Integer normalizeRefreshSeconds(final Integer seconds) {
        // Examples: null or 0 gives null, which turns auto-refresh off; 5 is raised to 10; 30
        // stays 30.
        if (seconds == null || seconds <= 0) {
            return null;
        }
        return Math.max(seconds, MIN_QR_REFRESH_SECONDS);
    }

    /**
     * Normalize a requested grace period. Null or negative values default to
     * {@link #DEFAULT_QR_GRACE_SECONDS}.
     */
    private Integer normalizeGraceSeconds(final Integer seconds) {
        // Zero is kept as a valid grace of zero seconds; -1 or null becomes 300.
        if (seconds == null || seconds < 0) {
            return DEFAULT_QR_GRACE_SECONDS;
        }
        return seconds;
    }

    /**
     * Normalize a requested no-show window. Null/non-positive defaults to
     * {@link #DEFAULT_NO_SHOW_SECONDS}; positive values are floored at
     * {@link #MIN_NO_SHOW_SECONDS}.
     */
    private Integer normalizeNoShowSeconds(final Integer seconds) {
        // Examples: null or 0 gives 300; 10 is raised to 30; 120 stays 120.
        if (seconds == null || seconds <= 0) {
            return DEFAULT_NO_SHOW_SECONDS;
        }
        return Math.max(seconds, MIN_NO_SHOW_SECONDS);
    }

    /** Grace seconds for a chemist, defaulting when unset. */
    public int getEffectiveQrGraceSeconds(final ChemistEntity chemist) {
        final Integer configured = chemist.getQrGraceSeconds();
        // A stored null reads as 300 and a stored negative as 0; values written through
        // normalizeGraceSeconds are never negative.
        return configured == null ? DEFAULT_QR_GRACE_SECONDS : Math.max(configured, 0);
    }

    private String resolveActor() {
        try {
            // A blank user id or a ForbiddenAccessException both record SYSTEM as the actor, so
            // audit fields are never empty.
            return StringUtils.defaultIfBlank(getUserId(), "SYSTEM");
        } catch (ForbiddenAccessException e) {
            return "SYSTEM";
        }
    }

    /**
     * Applies the consultation flow and fitness-certificate fields from an update request.
     *
     * <p>Flow changes are only permitted while the chemist has no consultations;
     * a chemist with history that needs the other flow should get a separate
     * chemist record instead.
     */
    private void applyFlowUpdate(final ChemistEntity entity, final ChemistUpdateRequest req)
            throws UserInputException {
        // A null requested flow skips the flow change entirely, even though normalizeFlow maps
        // null to PRESCRIPTION.
        final String requested = normalizeFlow(req.getConsultationFlow());
        // Any unrecognised value normalizes to PRESCRIPTION, so sending an unknown flow to a
        // fitness chemist requests a switch to PRESCRIPTION.
        if (req.getConsultationFlow() != null && !requested.equals(entity.getConsultationFlow())) {
            // The routing rule is checked before the history count, so a routed chemist is refused
            // without querying consultations.
            if (entity.isRouteToParentVendor() && "FITNESS".equals(requested)) {
                throw new UserInputException("A chemist that sends consultations to its parent company"
                        + " cannot run the fitness flow");
            }
            if (consultationRepository.countByChemistId(entity.getId()) > 0) {
                throw new UserInputException("Consultation flow cannot be changed once consultations"
                        + " exist for this chemist. Create a separate chemist record instead.");
            }
            // The flow must be set before provisioning, because provisionFitnessPricing reads it
            // from the entity.
            entity.setConsultationFlow(requested);
            if ("FITNESS".equals(requested)) {
                provisionFitnessPricing(entity, resolveActor(), System.currentTimeMillis());
            }
        }
        if (req.getFitnessEmployerName() != null) {
            entity.setFitnessEmployerName(req.getFitnessEmployerName());
        }
        // Zero or negative months are replaced with 12, the same default as at creation.
        if (req.getFitnessCertificateValidityMonths() != null) {
            entity.setFitnessCertificateValidityMonths(
                    normalizeValidityMonths(req.getFitnessCertificateValidityMonths()));
        }
        if (req.getFitnessRequireVaccinationProof() != null) {
            entity.setFitnessRequireVaccinationProof(req.getFitnessRequireVaccinationProof());
        }
        if (req.getFitnessRosterPrefillEnabled() != null) {
            entity.setFitnessRosterPrefillEnabled(req.getFitnessRosterPrefillEnabled());
        }
        if (req.getFitnessBillReassessment() != null) {
            entity.setFitnessBillReassessment(req.getFitnessBillReassessment());
        }
        if (req.getFitnessCertificateToPatient() != null) {
            entity.setFitnessCertificateToPatient(req.getFitnessCertificateToPatient());
        }
    }

    /** Maps anything unrecognised to the default flow rather than persisting an invalid value. */
    private static String normalizeFlow(final String flow) {
        // Trimmed and compared without case: " Fitness " gives FITNESS, while null, blank or "xyz"
        // give PRESCRIPTION.
        return "FITNESS".equalsIgnoreCase(StringUtils.trimToEmpty(flow))
                ? "FITNESS" : "PRESCRIPTION";
    }

    private static Integer normalizeValidityMonths(final Integer months) {
        // Examples: null, 0 or -3 give 12 months; 6 stays 6.
        return (months == null || months <= 0) ? 12 : months;
    }

    /**
     * Provisions a single ₹0, wallet-free pre-order (PRE_ORDER_VC) pricing row
     * keyed to the "Medical Fitness" specialization for a fitness chemist.
     *
     * <p>Specialization and consultation-type ids are resolved by natural key
     * rather than hardcoded. It is idempotent — an existing row for the
     * chemist+specialization+pre-order combination is left untouched.
     *
     * <p>No-op for non-fitness chemists; logs a warning and skips when the
     * specialization or consultation type is missing.
     */
    public void provisionFitnessPricing(final ChemistEntity chemist, final String actor, final long now) {
        // Public so other code can provision a chemist; both the flow check and the existence
        // check make repeated calls harmless.
        if (!"FITNESS".equals(chemist.getConsultationFlow())) {
            return;
        }
        final Integer specId = specializationRepository.findByName("Medical Fitness")
                .map(ChemistSpecializationEntity::getId).orElse(null);
        final Integer typeId = consultationTypeRepository.findByCode("PRE_ORDER_VC")
                .map(ChemistConsultationTypeEntity::getId).orElse(null);
        // A missing specialization or consultation type is only logged, so chemist creation or a
        // flow switch still succeeds without a pricing row.
        if (specId == null || typeId == null) {
            log.warn("Fitness pricing not provisioned for chemist {} — specialization '{}' or type '{}' missing",
                    chemist.getId(), "Medical Fitness", "PRE_ORDER_VC");
            return;
        }
        // An existing row for this chemist, specialization and type is left unchanged, including
        // any price set on it later.
        if (pricingRepository.findByChemistIdAndSpecializationIdAndConsultationTypeId(
                chemist.getId(), specId, typeId).isPresent()) {
            return;
        }
        // Both price and wallet charge are zero, so the pre-order consultation is neither billed
        // nor deducted from the wallet.
        pricingRepository.save(ChemistPricingEntity.builder()
                .chemistId(chemist.getId())
                .specializationId(specId)
                .consultationTypeId(typeId)
                .price(BigDecimal.ZERO)
                .walletCharge(BigDecimal.ZERO)
                .createBy(actor)
                .createTimeMillis(now)
                .build());
    }
}
