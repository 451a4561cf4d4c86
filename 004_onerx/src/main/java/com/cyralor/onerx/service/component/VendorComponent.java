/*
 * Manages vendor records and the settings attached to them, reading and writing through the
 * injected repositories and mappers. It returns view objects built by toDetails, which turns
 * stored image file names into storage URLs. Most write methods follow one order: findVendor trims
 * and resolves the id or throws, then the entity is changed and saved, then evictVendor or evict
 * removes the affected keys from the cache manager. Webhook and click-to-call reads go through the
 * cache manager, while vendor detail, property and preventive-care reads go straight to the
 * repositories. API keys and webhook secrets are logged to history tables when they are created or
 * replaced, with the acting user from UserContext or "system".
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.vendor.AddVendorRequest;
import com.cyralor.onerx.model.vendor.SipConfigRequest;
import com.cyralor.onerx.model.vendor.UpdateVendorRequest;
import com.cyralor.onerx.model.vendor.VendorAuthServerConfigRequest;
import com.cyralor.onerx.model.vendor.VendorCallConfigsRequest;
import com.cyralor.onerx.model.vendor.VendorCallConfigurationDetailsRequest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorPropertiesUpdateRequest;
import com.cyralor.onerx.model.vendor.VendorSearchRequest;
import com.cyralor.onerx.model.vendor.VendorSearchResponseEntity;
import com.cyralor.onerx.model.vendor.WebhookConfigUpdateRequest;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.VendorApiKeyHistoryEntity;
import com.cyralor.onerx.service.entity.VendorClickToCallConfigurationEntity;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.entity.VendorPreventiveCareEntity;
import com.cyralor.onerx.service.entity.VendorPropertiesEntity;
import com.cyralor.onerx.service.entity.VendorSecretHistoryEntity;
import com.cyralor.onerx.service.entity.WebhookConfigurationEntity;
import com.cyralor.onerx.service.mapper.VendorMapper;
import com.cyralor.onerx.service.mapper.VendorPreventiveCareMapper;
import com.cyralor.onerx.service.mapper.WebhookConfigMapper;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.VendorAuthServerConfig;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurations;
import com.cyralor.onerx.service.pojo.VendorProperties;
import com.cyralor.onerx.service.pojo.Webhook;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.VendorApiKeyHistoryRepository;
import com.cyralor.onerx.service.repository.VendorClickToCallConfigurationRepository;
import com.cyralor.onerx.service.repository.VendorPreventiveCareRepository;
import com.cyralor.onerx.service.repository.VendorPropertiesRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.VendorSecretHistoryRepository;
import com.cyralor.onerx.service.repository.WebhookRepository;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Vendors (the pharmacies and partners that send orders): their details, keys and secrets,
 * webhook, calling, properties, images, search endpoints and preventive-care lists. Every change
 * drops the vendor's cached copies.
 */
@Component
public class VendorComponent extends UserContext {

    /**
     * Used only by evict, to report cache entries that could not be removed.
     */
    private static final Logger log = LogManager.getLogger(VendorComponent.class);

    /**
     * Joins vendor id and property name into the VENDOR_PROPERTIES_CACHE eviction key, so vendor
     * "v1" and property "tz" give "v1@_@tz"; an entry cached under any other form of the key is
     * not removed.
     */
    private static final String KEY_SEPARATOR = "@_@";

    /**
     * Shared by every newSecret call; SecureRandom is thread-safe, so one static instance serves
     * concurrent requests.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Resource(name = VendorRepository.BEAN_NAME)
    private VendorRepository vendorRepository;

    @Resource(name = WebhookRepository.BEAN_NAME)
    private WebhookRepository webhookRepository;

    @Resource(name = VendorPropertiesRepository.BEAN_NAME)
    private VendorPropertiesRepository vendorPropertiesRepository;

    @Resource(name = VendorClickToCallConfigurationRepository.BEAN_NAME)
    private VendorClickToCallConfigurationRepository clickToCallRepository;

    @Resource(name = VendorPreventiveCareRepository.BEAN_NAME)
    private VendorPreventiveCareRepository preventiveCareRepository;

    @Resource(name = VendorApiKeyHistoryRepository.BEAN_NAME)
    private VendorApiKeyHistoryRepository apiKeyHistoryRepository;

    @Resource(name = VendorSecretHistoryRepository.BEAN_NAME)
    private VendorSecretHistoryRepository secretHistoryRepository;

    /**
     * Used only for the patient lookups behind the two preventive-care queries.
     */
    @Resource(name = "patientRepository")
    private PatientRepository patientRepository;

    @Resource(name = VendorMapper.BEAN_NAME)
    private VendorMapper vendorMapper;

    @Resource(name = WebhookConfigMapper.BEAN_NAME)
    private WebhookConfigMapper webhookConfigMapper;

    @Resource(name = VendorPreventiveCareMapper.BEAN_NAME)
    private VendorPreventiveCareMapper preventiveCareMapper;

    /**
     * Stores, resolves to URLs and deletes the image files whose names are kept on the vendor
     * entity.
     */
    @Resource(name = FileStorageComponent.BEAN_NAME)
    private FileStorageComponent fileStorageComponent;

    /** Lazy: the cache manager itself reads vendors through this component. */
    @Lazy
    @Resource(name = OnerxCacheManager.BEAN_NAME)
    private OnerxCacheManager onerxCacheManager;

    /**
     * Default-configured Jackson mapper that serialises the search-endpoint configs into the JSON
     * strings stored on the vendor entity.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Vendor whose hold, block, delay and notification limits seed a new vendor created without a
     * reference; it falls back to the annotation's literal when the property is unset. If no
     * vendor with this id exists, the new vendor keeps the entity's own defaults.
     */
    @Value("${onerx.lequid.pool.vendor.id:onerx}")
    private String poolVendorId;

    /* ------------------------------------------------------------------ */
    /*  Reads                                                               */
    /* ------------------------------------------------------------------ */

    public VendorDetails getVendorDetails(final String vendorId) throws ResourceNotFoundException, ForbiddenAccessException {
        // Resolves through findVendor and then toDetails, so a blank or unknown id raises
        // ResourceNotFoundException.
        return toDetails(findVendor(vendorId));
    }

    /** The uncached vendor, for the vendor form. */
    public VendorDetails loadVendorDetails(final String vendorId) throws ResourceNotFoundException {
        return toDetails(findVendor(vendorId));
    }

    public VendorDetails getVendorByApiKey(final String apiKey) throws ResourceNotFoundException, ForbiddenAccessException {
        // The key is trimmed, and null becomes empty, before the exact-match lookup; an unknown
        // key raises ForbiddenAccessException rather than ResourceNotFoundException.
        final VendorEntity vendor = vendorRepository.findByOnerxApiKey(StringUtils.trimToEmpty(apiKey))
                .orElseThrow(() -> new ForbiddenAccessException("Invalid api key"));
        // A known key of an inactive vendor is rejected the same way, so deactivating a vendor
        // cuts off lookups by its key without rotating the key.
        if (!vendor.isActive()) {
            throw new ForbiddenAccessException("Vendor is not active");
        }
        return toDetails(vendor);
    }

    /** All vendors by name. */
    public List<VendorDetails> getAllVendors() {
        // Loads every vendor and sorts in memory. Names are compared case-insensitively with null
        // treated as empty, so vendors without a name come first.
        final List<VendorDetails> vendors = new ArrayList<>();
        vendorRepository.findAll().forEach(vendor -> vendors.add(toDetails(vendor)));
        vendors.sort(Comparator.comparing(v -> StringUtils.defaultString(v.getName()), String.CASE_INSENSITIVE_ORDER));
        return vendors;
    }

    public List<OneTime> autoSuggestVendor(final String searchText, final Integer length) {
        final String text = StringUtils.trimToEmpty(searchText);
        // A null, zero or negative length falls back to 10 results, so length -3 yields a page of
        // 10. The same trimmed text is matched against both id and name, on the first page sorted
        // by name.
        final int size = length == null || length <= 0 ? 10 : length;
        return vendorRepository.findByIdContainingIgnoreCaseOrNameContainingIgnoreCase(text, text,
                PageRequest.of(0, size, Sort.by("name"))).stream()
                .map(vendor -> new OneTime(vendor.getName(), vendor.getId())).collect(Collectors.toList());
    }

    public DataTableResponse<List<VendorSearchResponseEntity>> searchVendors(final VendorSearchRequest request)
            throws UserInputException {
        if (request == null) {
            throw new UserInputException("Invalid search request");
        }
        // The sort column defaults to createdTimeMillis when blank; validateOrderBy and
        // validatePageFilter are inherited checks that run before any query is built.
        final PageFilter pageFilter = new PageFilter(request.getOffset(), request.getLimit(),
                StringUtils.defaultIfBlank(request.getSortBy(), "createdTimeMillis"), validateOrderBy(request.getOrderBy()));
        validatePageFilter(pageFilter);
        // An empty specification that matches all rows; the inherited join combines each optional
        // filter below with it.
        Specification<VendorEntity> spec = Specification.where(null);
        if (StringUtils.isNotBlank(request.getSearchText())) {
            // The search text is trimmed, lower-cased and wrapped in % wildcards, and id and name
            // are lower-cased in the query, so "Ab" matches a vendor named "CABIN".
            final String like = "%" + request.getSearchText().trim().toLowerCase() + "%";
            spec = join(spec, (root, query, cb) -> cb.or(cb.like(cb.lower(root.get("id")), like),
                    cb.like(cb.lower(root.get("name")), like)));
        }
        // A null active flag adds no filter, so active and inactive vendors are both returned.
        if (request.getActive() != null) {
            spec = join(spec, (root, query, cb) -> cb.equal(root.get("active"), request.getActive()));
        }
        // Offset and limit come from the validated PageFilter, not from a page number.
        final Page<VendorEntity> page = vendorRepository.findAll(spec, new OffsetBasedPageRequest(pageFilter));
        final DataTableResponse<List<VendorSearchResponseEntity>> response = new DataTableResponse<>();
        response.setData(page.stream().map(vendor -> VendorSearchResponseEntity.builder().id(vendor.getId())
                .name(vendor.getName()).active(vendor.isActive()).roleName(vendor.getRoleName())
                .createdTimeMillis(vendor.getCreatedTimeMillis()).build()).collect(Collectors.toList()));
        // Both counts take the page's total of matching rows, since the query counts only rows
        // that pass the filters.
        response.setRecordsTotal(page.getTotalElements());
        response.setRecordsFiltered(page.getTotalElements());
        return response;
    }

    /** The vendor's webhook settings; empty ones when none are saved yet. */
    public Webhook getVendorWebhookConfig(final String vendorId) {
        // Reads through the cache manager, so a saved change shows here once WEBHOOK_CACHE is
        // evicted for this vendor, as generateSecret and the webhook update do.
        try {
            return onerxCacheManager.getWebhookByVendorId(vendorId);
        } catch (ResourceNotFoundException e) {
            return new Webhook();
        }
    }

    /** The vendor's click-to-call settings; empty ones when none are saved yet. */
    public VendorClickToCallConfigurations getVendorClickToCallConfigs(final String vendorId) {
        // Reads through the cache manager; updateVendorCallConfigDetails evicts CALL_CONFIG_CACHE
        // for the vendor after it saves.
        try {
            return onerxCacheManager.getVendorClickToCallConfigurations(vendorId);
        } catch (ResourceNotFoundException e) {
            return new VendorClickToCallConfigurations();
        }
    }

    public List<VendorProperties> getVendorPropertiesConfigs(final String vendorId) {
        // Reads the repository directly rather than the per-property cache that
        // updateVendorProperties evicts. Results are sorted by property name, with null names
        // first.
        return vendorPropertiesRepository.findByVendorId(vendorId).stream().map(vendorMapper::propertiesEntityToVO)
                .sorted(Comparator.comparing(p -> StringUtils.defaultString(p.getPropertyName())))
                .collect(Collectors.toList());
    }

    /** The vendor's preventive-care measures that fit the patient's gender and age. */
    public List<VendorPreventiveCareDetails> getVendorPreventiveMeasuresForPatients(final String patientId,
            final String vendorId) throws UserInputException {
        final PatientEntity patient = findPatient(patientId);
        // Age in whole years from the date of birth; a patient with no date of birth counts as age
        // 0.
        final int age = ageOf(patient);
        // The one age is passed twice, once for each of the two bound parameters that the
        // repository query takes.
        return preventiveCareRepository.findByVendorIdAndGenderAndAge(vendorId, patient.getGender(), age, age).stream()
                .map(preventiveCareMapper::toVendorPreventiveCareDetails).collect(Collectors.toList());
    }

    /**
     * The vendor's measures for the patient's gender whose age band meets minAge..maxAge (either
     * bound may be absent).
     */
    public List<VendorPreventiveCareDetails> getVendorPreventiveMeasuresForPatientsFiltered(final String patientId,
            final String vendorId, final Integer minAge, final Integer maxAge) throws UserInputException {
        // Checked before the patient lookup, so a reversed range fails without touching the
        // database.
        if (minAge != null && maxAge != null && minAge > maxAge) {
            throw new UserInputException("minAge cannot be greater than maxAge");
        }
        final PatientEntity patient = findPatient(patientId);
        // Filters all of the vendor's measures in memory. Gender must match ignoring case, and a
        // patient with no gender matches only measures with no gender. A band is kept when it
        // overlaps the requested range, with null bounds open-ended: minAge 30 and maxAge 40 keep
        // a 35–60 band (35 ≤ 40 and 60 ≥ 30) but drop a 41–60 band. Results are sorted by
        // category, then name.
        return preventiveCareRepository.findAllByVendorId(vendorId).stream()
                .filter(care -> StringUtils.equalsIgnoreCase(care.getGender(), patient.getGender()))
                .filter(care -> maxAge == null || care.getMinAge() == null || care.getMinAge() <= maxAge)
                .filter(care -> minAge == null || care.getMaxAge() == null || care.getMaxAge() >= minAge)
                .sorted(Comparator.comparing((VendorPreventiveCareEntity care) -> StringUtils.defaultString(care.getCategory()))
                        .thenComparing(care -> StringUtils.defaultString(care.getName())))
                .map(preventiveCareMapper::toVendorPreventiveCareDetails).collect(Collectors.toList());
    }

    /* ------------------------------------------------------------------ */
    /*  Vendor changes                                                      */
    /* ------------------------------------------------------------------ */

    /**
     * Creates the vendor with its API key and an empty webhook configuration holding its secret;
     * returns the vendor id.
     */
    @Transactional(rollbackFor = Exception.class)
    public String addVendorDetails(final AddVendorRequest request) throws UserInputException, SystemException {
        // Id and name must be non-blank. The id is trimmed and written back to the request, so the
        // mapper and the existence check below see the trimmed form.
        if (request == null || StringUtils.isAnyBlank(request.getId(), request.getName())) {
            throw new UserInputException("Vendor id and name are required");
        }
        request.setId(request.getId().trim());
        if (vendorRepository.existsById(request.getId())) {
            throw new UserInputException("Vendor already exists: " + request.getId());
        }
        // Name uniqueness is checked by exact match on the trimmed name.
        if (vendorRepository.findByName(request.getName().trim()).isPresent()) {
            throw new UserInputException("A vendor with this name already exists: " + request.getName());
        }
        // A missing active flag defaults to true, so new vendors are active unless the request
        // says otherwise.
        if (request.getActive() == null) {
            request.setActive(Boolean.TRUE);
        }
        final VendorEntity vendor = new VendorEntity();
        if (StringUtils.isNotBlank(request.getReferenceVendorId())) {
            // the reference's configuration first; the request then sets the new vendor's own fields
            vendorMapper.referenceVendorDetailsToNewVendor(findVendor(request.getReferenceVendorId()), vendor);
        } else {
            // the scheduler reads every vendor's assignment limits: without a reference, the pool vendor's
            vendorRepository.findById(poolVendorId).ifPresent(pool -> {
                vendor.setMaxHoldTimeMillis(pool.getMaxHoldTimeMillis());
                vendor.setMaxBlockTimeMillis(pool.getMaxBlockTimeMillis());
                vendor.setDelayAfterHoldTimeMillis(pool.getDelayAfterHoldTimeMillis());
                vendor.setRxNotificationInterval(pool.getRxNotificationInterval());
            });
        }
        vendorMapper.vendorAddRequestToVendorEntity(request, vendor);
        // Saved before the history row and the webhook, so both refer to a stored vendor id. The
        // whole method runs in one transaction that rolls back on any exception.
        vendorRepository.save(vendor);
        recordApiKey(vendor.getId(), vendor.getOnerxApiKey());
        // Each new vendor gets a webhook row holding only a fresh secret, so generateSecret and
        // the webhook update later find a row to reuse.
        final WebhookConfigurationEntity webhook = new WebhookConfigurationEntity();
        webhook.setVendorId(vendor.getId());
        webhook.setSecret(newSecret());
        webhookRepository.save(webhook);
        // The history keeps the secret encrypted (see recordSecret), while the webhook row holds
        // it as generated.
        recordSecret(vendor.getId(), webhook.getSecret());
        return vendor.getId();
    }

    public void updateVendorDetails(final UpdateVendorRequest request) throws UserInputException {
        // findVendor runs before the name check, so an unknown id reports not-found even when the
        // name is also blank.
        final VendorEntity vendor = findVendor(request.getId());
        if (StringUtils.isBlank(request.getName())) {
            throw new UserInputException("Vendor name cannot be blank");
        }
        vendorMapper.vendorUpdateRequestToVendorEntity(request, vendor);
        vendorRepository.save(vendor);
        // Evicts both the id entry and the entry under the vendor's API key, so lookups along
        // either path reload the change.
        evictVendor(vendor);
    }

    public void activate(final String vendorId, final boolean active) throws UserInputException {
        final VendorEntity vendor = findVendor(vendorId);
        // There is no check that the state actually changes; setting the current value still saves
        // and evicts.
        vendor.setActive(active);
        vendorRepository.save(vendor);
        evictVendor(vendor);
    }

    /** Replaces the API key; the old key stops working at once. */
    public String generateApiKey(final String vendorId) throws UserInputException {
        final VendorEntity vendor = findVendor(vendorId);
        final String oldKey = vendor.getOnerxApiKey();
        // The new key is the vendor id, an underscore and a random UUID, so vendor "v1" gets "v1_"
        // followed by the UUID text.
        vendor.setOnerxApiKey(vendor.getId() + "_" + UUID.randomUUID());
        vendorRepository.save(vendor);
        recordApiKey(vendor.getId(), vendor.getOnerxApiKey());
        // The old key is evicted here because evictVendor below sees only the new key; a vendor
        // that had no key skips this step.
        if (StringUtils.isNotBlank(oldKey)) {
            evict("VENDOR_APIKEY_CACHE", oldKey);
        }
        evictVendor(vendor);
        return vendor.getOnerxApiKey();
    }

    /** Replaces the webhook signing secret. */
    public String generateSecret(final String vendorId) throws UserInputException {
        // Called only to fail fast on a blank or unknown vendor; its result is not needed.
        findVendor(vendorId);
        // A vendor without a webhook row gets one created here, holding only the vendor id and the
        // new secret.
        final WebhookConfigurationEntity webhook = webhookRepository.findByVendorId(vendorId).orElseGet(() -> {
            final WebhookConfigurationEntity created = new WebhookConfigurationEntity();
            created.setVendorId(vendorId);
            return created;
        });
        webhook.setSecret(newSecret());
        webhookRepository.save(webhook);
        recordSecret(vendorId, webhook.getSecret());
        // Only the webhook entry is evicted; the vendor caches are left as they are.
        evict("WEBHOOK_CACHE", vendorId);
        return webhook.getSecret();
    }

    public void updateVendorWebhookConfigDetails(final WebhookConfigUpdateRequest request) throws UserInputException {
        final String vendorId = request.getVendorId();
        // Fails fast on a blank or unknown vendor before any webhook row is read or created.
        findVendor(vendorId);
        // When no row exists, a fresh entity is filled by the mapper from the request.
        final WebhookConfigurationEntity webhook = webhookRepository.findByVendorId(vendorId)
                .orElseGet(WebhookConfigurationEntity::new);
        webhookConfigMapper.requestToWebhookConfigEntity(request, webhook);
        // If the row has no secret after mapping, a new one is generated and recorded before the
        // save, so a saved webhook keeps a non-blank secret.
        if (StringUtils.isBlank(webhook.getSecret())) {
            webhook.setSecret(newSecret());
            recordSecret(vendorId, webhook.getSecret());
        }
        webhookRepository.save(webhook);
        evict("WEBHOOK_CACHE", vendorId);
    }

    /**
     * Replaces the vendor's click-to-call entries with the given ones; entries not sent are
     * removed.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateVendorCallConfigDetails(final VendorCallConfigsRequest request) throws UserInputException {
        final String vendorId = request.getVendorId();
        findVendor(vendorId);
        // A snapshot of the current entries. Each request entry is matched against it by id, and
        // any entry left unmatched is deleted at the end.
        final List<VendorClickToCallConfigurationEntity> existing = clickToCallRepository.findAllByVendorId(vendorId,
                Sort.unsorted());
        final Set<String> kept = new HashSet<>();
        final long now = System.currentTimeMillis();
        for (final VendorCallConfigurationDetailsRequest config : request.getCallConfigs()) {
            // A blank callingPartner on any entry aborts the whole update, and the transaction
            // rolls back the entries already saved in this call.
            if (StringUtils.isBlank(config.getCallingPartner())) {
                throw new UserInputException("callingPartner is required for each call configuration");
            }
            // A missing id creates a new entry under a random UUID; a given id that matches no
            // existing entry is created under that id.
            final String id = config.getId() == null ? UUID.randomUUID().toString() : config.getId().toString();
            final VendorClickToCallConfigurationEntity entity = existing.stream()
                    .filter(e -> id.equals(e.getId())).findFirst().orElseGet(VendorClickToCallConfigurationEntity::new);
            // Creation time is set only for new entries, so updated entries keep theirs, while the
            // update time below is refreshed for every entry sent.
            if (entity.getId() == null) {
                entity.setId(id);
                entity.setCreateTimeMIllis(now);
            }
            entity.setVendorId(vendorId);
            entity.setCallingPartner(config.getCallingPartner());
            // A non-empty callerIds list wins and is stored comma-joined, so ["101","102"] becomes
            // "101,102"; otherwise the single callerId is stored.
            entity.setCallerId(config.getCallerIds() == null || config.getCallerIds().isEmpty() ? config.getCallerId()
                    : String.join(",", config.getCallerIds()));
            entity.setGatewayName(config.getGatewayName());
            entity.setPrimary(config.isPrimary());
            entity.setVendorC2cEndPoint(config.getVendorC2cEndPoint());
            entity.setAuthorizationHeaderName(config.getAuthorizationHeaderName());
            entity.setAuthorizationHeaderValue(config.getAuthorizationHeaderValue());
            entity.setUpdateTimeMillis(now);
            clickToCallRepository.save(entity);
            kept.add(id);
        }
        // Existing entries whose ids were not sent are removed, so an empty list deletes all of
        // the vendor's entries.
        existing.stream().filter(e -> !kept.contains(e.getId())).forEach(clickToCallRepository::delete);
        evict("CALL_CONFIG_CACHE", vendorId);
    }

    public void updateSipConfig(final String vendorId, final SipConfigRequest request) throws UserInputException {
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        final VendorEntity vendor = findVendor(vendorId);
        // Only the SIP flag is copied; every other vendor field keeps its stored value.
        vendor.setSipCallingEnabled(request.isSipCallingEnabled());
        vendorRepository.save(vendor);
        evictVendor(vendor);
    }

    /** Saves each given property (a blank value removes it). */
    public void updateVendorProperties(final VendorPropertiesUpdateRequest request) throws UserInputException {
        final String vendorId = request.getVendorId();
        findVendor(vendorId);
        // Checked after findVendor, so an unknown vendor is reported before a missing list.
        if (request.getProperties() == null) {
            throw new UserInputException("No properties provided");
        }
        for (final VendorProperties property : request.getProperties()) {
            // A blank name stops the loop with an error. Properties earlier in the list are
            // already saved and evicted, as this method carries no @Transactional.
            if (StringUtils.isBlank(property.getPropertyName())) {
                throw new UserInputException("Property name cannot be blank");
            }
            // Names are trimmed, so " tz " and "tz" address the same stored property.
            final String name = property.getPropertyName().trim();
            final Optional<VendorPropertiesEntity> existing = vendorPropertiesRepository.findByVendorIdAndPropertyName(vendorId, name);
            // A blank value deletes the property if present and does nothing otherwise. A
            // non-blank value is trimmed and upserted, and a new row gets a random UUID as its id.
            if (StringUtils.isBlank(property.getPropertyValue())) {
                existing.ifPresent(vendorPropertiesRepository::delete);
            } else {
                final VendorPropertiesEntity entity = existing.orElseGet(() -> new VendorPropertiesEntity(
                        UUID.randomUUID().toString(), vendorId, name, null));
                entity.setPropertyValue(property.getPropertyValue().trim());
                vendorPropertiesRepository.save(entity);
            }
            // Evicted for each property sent, including deletes of properties that did not exist.
            evict("VENDOR_PROPERTIES_CACHE", vendorId + KEY_SEPARATOR + name);
        }
    }

    public void updateVendorAuthServerConfig(final VendorAuthServerConfigRequest request) throws UserInputException {
        final VendorEntity vendor = findVendor(request.getVendorId());
        // Checked after the vendor lookup. The whole auth config is replaced, so any field absent
        // from the request becomes null.
        if (StringUtils.isBlank(request.getAuthModule())) {
            throw new UserInputException("authModule is required");
        }
        vendor.setVendorAuthServerConfig(VendorAuthServerConfig.builder().vendorId(vendor.getId())
                .authModule(request.getAuthModule()).authUrl(request.getAuthUrl())
                .credentialIdKey(request.getCredentialIdKey()).credentialIdValue(request.getCredentialIdValue())
                .credentialSecretKey(request.getCredentialSecretKey()).credentialSecretValue(request.getCredentialSecretValue())
                .credentialGrantKey(request.getCredentialGrantKey()).credentialGrantValue(request.getCredentialGrantValue())
                .build());
        vendorRepository.save(vendor);
        evictVendor(vendor);
    }

    public void saveMedicineSearchEndpointConfig(final String vendorId, final VendorMedicineSearchEndpointConfig config)
            throws UserInputException, SystemException {
        // The endpoint is read here because saveSearchEndpoint receives the config only as Object
        // and cannot read it.
        saveSearchEndpoint(vendorId, config == null ? null : config.getEndPoint(), config,
                VendorEntity::setMedicineSearchEndPointConfig);
    }

    public void saveProcedureSearchEndpointConfig(final String vendorId, final VendorProcedureSearchEndpointConfig config)
            throws UserInputException, SystemException {
        saveSearchEndpoint(vendorId, config == null ? null : config.getEndPoint(), config,
                VendorEntity::setProcedureSearchEndPointConfig);
    }

    /* ------------------------------------------------------------------ */
    /*  Images                                                              */
    /* ------------------------------------------------------------------ */

    public String addVendorLogo(final InputStream image, final FormDataContentDisposition fileDetail, final String vendorId)
            throws UserInputException, SystemException {
        // kind becomes part of the stored file's base name, for example "v1-logo-" followed by the
        // current millis for vendor v1.
        return storeImage(image, fileDetail, vendorId, "logo", VendorEntity::getLogo, VendorEntity::setLogo);
    }

    public String addVendorPrescriptionLogo(final InputStream image, final FormDataContentDisposition fileDetail,
            final String vendorId) throws UserInputException, SystemException {
        return storeImage(image, fileDetail, vendorId, "rx-logo", VendorEntity::getLogoPrescription,
                VendorEntity::setLogoPrescription);
    }

    public String addVendorVcBackgroundImage(final InputStream image, final FormDataContentDisposition fileDetail,
            final String vendorId) throws UserInputException, SystemException {
        return storeImage(image, fileDetail, vendorId, "vc-background", VendorEntity::getVcBackgroundImage,
                VendorEntity::setVcBackgroundImage);
    }

    public void deleteVendorLogo(final String vendorId) throws UserInputException {
        // Fails with UserInputException when the vendor has no logo set.
        deleteImage(vendorId, VendorEntity::getLogo, VendorEntity::setLogo);
    }

    public void deleteVendorPrescriptionLogo(final String vendorId) throws UserInputException {
        deleteImage(vendorId, VendorEntity::getLogoPrescription, VendorEntity::setLogoPrescription);
    }

    public void deleteVendorVcBackgroundImage(final String vendorId) throws UserInputException {
        deleteImage(vendorId, VendorEntity::getVcBackgroundImage, VendorEntity::setVcBackgroundImage);
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                             */
    /* ------------------------------------------------------------------ */

    private VendorEntity findVendor(final String vendorId) throws ResourceNotFoundException {
        // The id is trimmed before lookup, so " v1 " finds v1, but the error message shows the
        // value as given.
        if (StringUtils.isBlank(vendorId)) {
            throw new ResourceNotFoundException("Vendor id not provided");
        }
        return vendorRepository.findById(vendorId.trim())
                .orElseThrow(() -> new ResourceNotFoundException("Vendor not found: " + vendorId));
    }

    private VendorDetails toDetails(final VendorEntity vendor) {
        // The entity's image fields hold stored file names; they are replaced with URLs below, and
        // a blank name becomes null.
        final VendorDetails details = vendorMapper.toVendorDetails(vendor);
        details.setLogo(imageUrl(vendor.getLogo()));
        details.setLogoPrescription(imageUrl(vendor.getLogoPrescription()));
        details.setVcBackgroundImageUrl(imageUrl(vendor.getVcBackgroundImage()));
        return details;
    }

    private String imageUrl(final String fileName) {
        return StringUtils.isBlank(fileName) ? null
                : fileStorageComponent.getFileUrl(fileName, FileStorageComponent.VENDOR_DOCUMENTS);
    }

    private PatientEntity findPatient(final String patientId) throws UserInputException {
        // A blank id is a UserInputException and an unknown one a ResourceNotFoundException;
        // unlike findVendor, the id is not trimmed.
        if (StringUtils.isBlank(patientId)) {
            throw new UserInputException("patientId cannot be blank");
        }
        return patientRepository.findById(patientId)
                .orElseThrow(() -> new ResourceNotFoundException("Patient not found: " + patientId));
    }

    private static int ageOf(final PatientEntity patient) {
        if (patient.getDobMillis() == null) {
            return 0;
        }
        // Both the birth date and today are taken in the fixed Asia/Kolkata zone. Period.between
        // counts only completed years, so a birthday not yet reached this year does not add one.
        final LocalDate dob = java.time.Instant.ofEpochMilli(patient.getDobMillis()).atZone(ZoneId.of("Asia/Kolkata"))
                .toLocalDate();
        return Period.between(dob, LocalDate.now(ZoneId.of("Asia/Kolkata"))).getYears();
    }

    private void saveSearchEndpoint(final String vendorId, final String endPoint, final Object config,
            final BiConsumer<VendorEntity, String> setter) throws UserInputException, SystemException {
        // Validated before the vendor lookup. The whole config object, not just the endpoint, is
        // stored as JSON text through the given setter.
        if (config == null || StringUtils.isBlank(endPoint)) {
            throw new UserInputException("endPoint is required");
        }
        final VendorEntity vendor = findVendor(vendorId);
        try {
            setter.accept(vendor, objectMapper.writeValueAsString(config));
        } catch (JsonProcessingException e) {
            throw new SystemException("Failed to save search endpoint configuration", e);
        }
        vendorRepository.save(vendor);
        evictVendor(vendor);
    }

    private String storeImage(final InputStream image, final FormDataContentDisposition fileDetail, final String vendorId,
            final String kind, final Function<VendorEntity, String> getter, final BiConsumer<VendorEntity, String> setter)
            throws UserInputException, SystemException {
        if (image == null || fileDetail == null || StringUtils.isBlank(fileDetail.getFileName())) {
            throw new UserInputException("Image file is required");
        }
        final VendorEntity vendor = findVendor(vendorId);
        // The old file name is read before the setter overwrites it, so the previous file can be
        // deleted afterwards.
        final String old = getter.apply(vendor);
        // The base name combines vendor id, kind and current millis, such as "v1-rx-logo-" plus
        // the millis, so repeated uploads get distinct names.
        final String fileName = fileStorageComponent.storeFile(image, fileDetail,
                vendor.getId() + "-" + kind + "-" + System.currentTimeMillis(), FileStorageComponent.VENDOR_DOCUMENTS);
        setter.accept(vendor, fileName);
        vendorRepository.save(vendor);
        // The old file is removed only after the entity is saved with the new name, so a failed
        // save leaves the old file in place.
        fileStorageComponent.deleteFile(old, FileStorageComponent.VENDOR_DOCUMENTS);
        evictVendor(vendor);
        return imageUrl(fileName);
    }

    private void deleteImage(final String vendorId, final Function<VendorEntity, String> getter,
            final BiConsumer<VendorEntity, String> setter) throws UserInputException {
        final VendorEntity vendor = findVendor(vendorId);
        final String old = getter.apply(vendor);
        // Having nothing to delete is reported as user error instead of being ignored.
        if (StringUtils.isBlank(old)) {
            throw new UserInputException("No image to delete");
        }
        // The field is cleared and saved before the file is removed, so on success the entity
        // never points at a deleted file.
        setter.accept(vendor, null);
        vendorRepository.save(vendor);
        fileStorageComponent.deleteFile(old, FileStorageComponent.VENDOR_DOCUMENTS);
        evictVendor(vendor);
    }

    /**
     * Appends one history row per issued key; nothing in this class removes earlier rows.
     */
    private void recordApiKey(final String vendorId, final String apiKey) {
        final VendorApiKeyHistoryEntity history = new VendorApiKeyHistoryEntity();
        history.setVendorId(vendorId);
        history.setApiKey(apiKey);
        history.setCreateBy(actor());
        history.setCreatedTimeMillis(System.currentTimeMillis());
        apiKeyHistoryRepository.save(history);
    }

    private void recordSecret(final String vendorId, final String secret) {
        final VendorSecretHistoryEntity history = new VendorSecretHistoryEntity();
        history.setVendorId(vendorId);
        // The secret is encrypted with AesUtil before storage; the plain value stays only on the
        // webhook row.
        history.setSecret(com.cyralor.onerx.service.util.AesUtil.encrypt(secret));
        history.setCreateBy(actor());
        history.setCreatedTimeMillis(System.currentTimeMillis());
        secretHistoryRepository.save(history);
    }

    /**
     * If getUserId throws ForbiddenAccessException, the history row is attributed to "system".
     */
    private String actor() {
        try {
            return getUserId();
        } catch (ForbiddenAccessException e) {
            return "system";
        }
    }

    /**
     * 32 random bytes, hex-encoded, give a 64-character lowercase secret.
     */
    private static String newSecret() {
        final byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

    /**
     * Evicts the id entry and, when the vendor has a key, the entry cached under that key. A
     * caller that replaced the key must evict the old one itself, as generateApiKey does.
     */
    private void evictVendor(final VendorEntity vendor) {
        evict("VENDOR_ID_CACHE", vendor.getId());
        if (StringUtils.isNotBlank(vendor.getOnerxApiKey())) {
            evict("VENDOR_APIKEY_CACHE", vendor.getOnerxApiKey());
        }
    }

    /**
     * A ResourceNotFoundException from the cache manager is logged as a warning and swallowed, so
     * it does not fail the write that triggered the eviction.
     */
    private void evict(final String cacheName, final String key) {
        try {
            onerxCacheManager.clearCacheByKey(cacheName, key);
        } catch (ResourceNotFoundException e) {
            log.warn("Could not evict {} from {}", key, cacheName);
        }
    }
}
