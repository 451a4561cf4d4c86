package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.constant.IndianStateEnum;
import com.cyralor.onerx.service.fitness.entity.FitnessStateVendorMappingEntity;
import com.cyralor.onerx.service.fitness.repository.FitnessStateVendorMappingRepository;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Resolves which fitness vendor a lead goes to, by the chemist and the employee's declared work
 * state. Also tells whether a vendor is part of any active routing configuration.
 *
 * <p>The routed-vendor set is cached in memory; writes invalidate it eagerly and a process
 * restart rebuilds it.
 */
@Component(value = FitnessStateRoutingComponent.BEAN_NAME)
public class FitnessStateRoutingComponent {

    private static final Logger log = LogManager.getLogger(FitnessStateRoutingComponent.class);

    public static final String BEAN_NAME = "fitnessStateRoutingComponent";

    @Resource(name = "fitnessStateVendorMappingRepository")
    private FitnessStateVendorMappingRepository mappingRepository;

    /** Null = not loaded yet. {@code AtomicReference} for safe lazy load under concurrency. */
    private final AtomicReference<Set<String>> cachedVendorIds = new AtomicReference<>();

    /** Bumped on every invalidation so a load that started earlier does not store its result. */
    private final AtomicLong cacheGeneration = new AtomicLong();

    /**
     * @return the vendor routed for this chemist + work state — present only when a mapping
     *         exists AND is active AND names a vendor.
     */
    public Optional<String> vendorFor(final String chemistId, final String workState) {
        // Resolve the work state to its enum code before the lookup.
        IndianStateEnum state = IndianStateEnum.fromValue(workState);
        // A blank chemist or an unrecognized state returns empty without querying.
        if (StringUtils.isBlank(chemistId) || state == null) {
            return Optional.empty();
        }
        // Any lookup failure is logged and returns empty, so callers see the same result as when
        // no mapping exists.
        try {
            return mappingRepository.findByChemistIdAndState(chemistId, state.name())
                    .filter(m -> BooleanUtils.isTrue(m.getActive()))
                    .map(FitnessStateVendorMappingEntity::getVendorId)
                    .filter(StringUtils::isNotBlank);
        } catch (Exception e) {
            // A failed lookup yields no routed vendor.
            log.error("Could not resolve state routing for chemist {} state {}", chemistId, state, e);
            return Optional.empty();
        }
    }

    /**
     * @return true when this vendor is part of ANY active routing configuration. A vendor whose
     *         mappings are all inactive is NOT included.
     */
    public boolean isRoutedPoolVendor(final String vendorId) {
        // A blank vendor id returns false without loading the cache.
        return StringUtils.isNotBlank(vendorId) && routedVendorIds().contains(vendorId);
    }

    private Set<String> routedVendorIds() {
        // Concurrent first calls may each run the query and set the cache. Each one stores a
        // complete result.
        Set<String> cached = cachedVendorIds.get();
        if (cached != null) {
            return cached;
        }
        try {
            // The result is cached only on success. After a failure nothing is cached, so the next
            // call tries again.
            long generation = cacheGeneration.get();
            Set<String> loaded = new HashSet<>(mappingRepository.findDistinctActiveVendorIds());
            synchronized (cachedVendorIds) {
                if (cacheGeneration.get() == generation) {
                    cachedVendorIds.set(loaded);
                }
            }
            return loaded;
        } catch (Exception e) {
            // Fail-open: treat nothing as routed.
            log.error("Could not load fitness routing pool vendors", e);
            return Collections.emptySet();
        }
    }

    public void invalidateCache() {
        // Null makes the next routedVendorIds call reload from the repository.
        synchronized (cachedVendorIds) {
            cacheGeneration.incrementAndGet();
            cachedVendorIds.set(null);
        }
    }

    public List<FitnessStateVendorMappingEntity> listForChemist(final String chemistId) {
        return mappingRepository.findByChemistIdOrderByStateAsc(chemistId);
    }

    /**
     * Saves (or re-points) one mapping → upsert per (chemist, state). The vendor id is NOT
     * validated against the vendor table here.
     */
    public FitnessStateVendorMappingEntity save(final String chemistId, final String state,
            final String vendorId, final boolean active, final String actor) throws UserInputException {
        // Canonicalize to the enum CODE so a display name never creates a separate row.
        IndianStateEnum resolved = IndianStateEnum.fromValue(state);
        if (resolved == null) {
            throw new UserInputException("Unknown state: " + state);
        }
        if (StringUtils.isBlank(vendorId)) {
            throw new UserInputException("Please choose a vendor for " + resolved.getDisplayName());
        }
        final long now = System.currentTimeMillis();
        FitnessStateVendorMappingEntity entity = mappingRepository.findByChemistIdAndState(
                        chemistId, resolved.name())
                .orElseGet(() -> FitnessStateVendorMappingEntity.builder()
                        .chemistId(chemistId)
                        .state(resolved.name())
                        .createBy(actor)
                        .createTimeMillis(now)
                        .build());
        // Vendor id is trimmed before storing, and a blank one was already refused above.
        entity.setVendorId(vendorId.trim());
        entity.setActive(active);
        entity.setUpdateBy(actor);
        entity.setUpdateTimeMillis(now);
        FitnessStateVendorMappingEntity saved = mappingRepository.save(entity);
        // The cache is invalidated after each save because the active flag or vendor may have
        // changed the routed pool.
        invalidateCache();
        return saved;
    }

    /** Removes the mapping for this chemist and state, if any. */
    public void delete(final String chemistId, final String state) {
        IndianStateEnum resolved = IndianStateEnum.fromValue(state);
        if (resolved == null) {
            return;
        }
        // An unrecognized state is a no-op. For a recognized state, the cache is invalidated even
        // when no row existed.
        mappingRepository.findByChemistIdAndState(chemistId, resolved.name())
                .ifPresent(mappingRepository::delete);
        invalidateCache();
    }

}
