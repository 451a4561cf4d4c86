/*
 * Picks doctors for prescriptions and fronts the scheduler repository that manages asynchronous
 * doctor pools. Synchronous assignment reads a vendor's active doctors and rotates through them
 * with one static counter under a shared monitor, optionally narrowing the candidates by language
 * tiers first. Async operations are gated by the vendor's cached async flag and mostly address a
 * pool id chosen by getVendorIdOrMasterVendorId: the full-fledge-consultation pool, the vendor's
 * own pool, or the master pool. Vendor lookups go through the cache manager, and each flag check
 * turns a lookup failure into a fixed answer.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.constant.LanguageRoutingMode;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.pojo.AsyncAssignment;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.SchedulerServiceRespository;
import com.cyralor.onerx.service.util.LanguageNormalizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(AssignmentComponent.BEAN_NAME)
public class AssignmentComponent {

	final private static Logger log = LogManager.getLogger(AssignmentComponent.class);

	/**
	 * Monitor held by both synchronous assignment methods, so reading the doctor list and
	 * advancing the counter happen as one step. The three-argument overload can call the
	 * one-argument one while holding it because Java monitors are reentrant.
	 */
	private final Object lock = new Object[] {};

	public static final String BEAN_NAME = "assignmentComponent";

	/**
	 * Static, so the rotation position is shared by every vendor and every filtered list rather
	 * than kept per pool. It starts at 1, so a fresh counter with three doctors first picks index
	 * 1.
	 */
	private static final AtomicInteger counter = new AtomicInteger(1);

	/**
	 * Pool id for vendors without a dedicated pool; defaults to onerx when the property is absent.
	 */
	@Value("${onerx.lequid.pool.vendor.id:onerx}")
	private String masterPoolId;

	/**
	 * Pool id for full-fledge-consultation vendors; defaults to onerx-ffc.
	 */
	@Value("${onerx.ffc.pool.vendor.id:onerx-ffc}")
	private String ffcPoolId;

	@Resource(name = "doctorRepository")
	private DoctorRepository doctorRepository;

	@Resource(name = "schedulerServiceRespository")
	private SchedulerServiceRespository schedulerServiceRespository;

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	/**
	 * Returns null when the vendor has no active doctors. With one doctor it returns that doctor's
	 * id without touching the counter. Otherwise the counter value modulo the list size picks the
	 * index: value 7 with 3 doctors gives index 1. The pick depends on the order in which the
	 * repository returns doctors.
	 */
	@Transactional
	public String getSyncAssignedDoctor(final String vendorId) {
		synchronized (lock) {
			List<DoctorEntity> doctors = doctorRepository.findAllActiveDoctorsByVendorId(vendorId);
			if (CollectionUtils.isEmpty(doctors)) {
				return null;
			}
			if (doctors.size() == 1) {
				return doctors.get(0).getId();
			}
			int value = counter.getAndIncrement();
			int index = value % doctors.size();
			return doctors.get(index).getId();
		}
	}

	/**
	 * Synchronous assignment with language routing.
	 *
	 * <p>The round-robin is kept and layered behind a language filter. When the
	 * vendor's routing mode is off, the vendor cannot be read, or the language
	 * does not normalize, the call falls back to
	 * {@link #getSyncAssignedDoctor(String)}.
	 *
	 * @param vendorId   vendor whose active doctors form the candidate pool.
	 * @param language   the prescription's language code.
	 * @param secondaryLanguage optional second preference, tried after the
	 *                   primary language.
	 * @return the assigned doctor id, or {@code null} when no active doctor
	 *         speaks the language and no fallback applies.
	 */
	@Transactional
	public String getSyncAssignedDoctor(final String vendorId, final String language,
			final String secondaryLanguage) {
		synchronized (lock) {
			// A null vendor, from a failed or empty lookup, forces OFF. Past the next check the
			// vendor is therefore never null, and its default language can be read.
			final VendorDetails vendor = vendorOrNull(vendorId);
			final LanguageRoutingMode mode = vendor == null
					? LanguageRoutingMode.OFF
					: LanguageRoutingMode.from(vendor.getLanguageRoutingMode());
			final String primary = LanguageNormalizer.normalize(language).orElse(null);

			// Either condition hands off to the plain round-robin with the lock still held. An
			// unnormalizable language therefore still gets a doctor whenever active doctors exist.
			if (!mode.isEnabled() || primary == null) {
				return getSyncAssignedDoctor(vendorId);
			}
			final List<DoctorEntity> doctors = doctorRepository.findAllActiveDoctorsByVendorId(vendorId);
			if (CollectionUtils.isEmpty(doctors)) {
				return null;
			}
			// Default language is both a fallback source and the tie-breaker
			// for doctors with no declared set.
			final String vendorDefault = vendor.getDefaultLanguage();

			// Layered candidate sets, widest net last.
			final String secondary = LanguageNormalizer.normalize(secondaryLanguage).orElse(null);
			// Tiers are tried in order: primary first, then secondary only when it normalizes to a
			// different code. Two languages that normalize to the same code give a single tier.
			// Only PREFERRED mode adds a last tier derived from the vendor default.
			final List<String> tiers = new ArrayList<>();
			tiers.add(primary);
			if (secondary != null && !secondary.equals(primary)) {
				tiers.add(secondary);
			}
			if (mode == LanguageRoutingMode.PREFERRED) {
				tiers.add(LanguageNormalizer.normalizeOrDefault(null, vendorDefault));
			}

			// The first tier with at least one speaker wins, and later tiers are never consulted.
			// A lone primary-language speaker therefore takes every such prescription ahead of
			// wider tiers.
			for (String code : tiers) {
				final List<DoctorEntity> speakers = doctors.stream()
						.filter(d -> LanguageNormalizer.speaks(LanguageNormalizer.codesOf(d.getSupportedLanguageCodes()),
								vendorDefault, code))
						.collect(Collectors.toList());
				if (!speakers.isEmpty()) {
					// Uses the same global counter as the unfiltered path, so consecutive picks
					// within a tier need not be adjacent list entries.
					final String picked = roundRobin(speakers);
					log.info("Sync assignment for vendor {} picked doctor {} on language {} (asked {}/{}, {} mode).",
							vendorId, picked, code, primary, secondary, mode);
					return picked;
				}
			}

			// No matching doctor: left unassigned.
			log.warn("Sync assignment for vendor {}: no active doctor speaks {} or {} ({} mode); " +
					"the prescription stays unassigned.", vendorId, primary, secondary, mode);
			// Returns null even though active doctors exist, unlike the fallback path.
			return null;
		}
	}

	/**
	 * Round-robin over a filtered doctor list. Not synchronised on its own —
	 * callers hold {@code lock}.
	 */
	private String roundRobin(final List<DoctorEntity> doctors) {
		// A single candidate is returned without advancing the counter, the same as in the
		// unfiltered method.
		if (doctors.size() == 1) {
			return doctors.get(0).getId();
		}
		final int value = counter.getAndIncrement();
		return doctors.get(value % doctors.size()).getId();
	}

	/**
	 * Any exception from the cache becomes null, which the caller treats as routing OFF.
	 */
	private VendorDetails vendorOrNull(final String vendorId) {
		try {
			return onerxCacheManager.getVendor(vendorId);
		} catch (Exception e) {
			log.error("Error while reading vendor for language routing. vendorId= {}", vendorId);
			return null;
		}
	}

	/**
	 * No-op for vendors without async support. The release is recorded against the resolved pool
	 * id, and orderId is not passed on.
	 */
	public void releaseDoctor(final String doctroId, final String vendorId, final String rxId, final String orderId) {
		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.releaseDoctorForNextRx(doctroId, getVendorIdOrMasterVendorId(vendorId), rxId);
	}

	/**
	 * Not gated by isAsyncSupported. Duplicate ids from the repository list collapse in the
	 * returned set.
	 */
	public Set<String> getAsyncAssignedDoctor(final String vendorId, final String rxId)
			throws SystemException {
		final List<String> doctors = schedulerServiceRespository
				.getAvailableDoctors(getVendorIdOrMasterVendorId(vendorId), rxId);
		return new HashSet<>(doctors);
	}

	/**
	 * Registers under the vendor id as given, not the resolved pool id that release, hold and
	 * block use.
	 */
	public void addDoctorToPool(final String doctorId, final String vendorId) throws SystemException {

		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.addDoctorToPool(doctorId, vendorId);
	}

	/**
	 * Adds a doctor to a vendor's pool along with the languages they consult
	 * in, for language-routed assignment. The two-argument overload is kept
	 * for callers that do not declare languages.
	 */
	public void addDoctorToPool(final String doctorId, final String vendorId,
			final Collection<String> languages) throws SystemException {

		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.addDoctorToPool(doctorId, vendorId, languages);
	}

	/**
	 * Not gated by isAsyncSupported; the language pair goes to the scheduler unnormalized.
	 */
	public AsyncAssignment assignDoctors(final String vendorId, final String rxId, final String language,
			final String secondaryLanguage) throws SystemException {

		return schedulerServiceRespository.assignDoctors(getVendorIdOrMasterVendorId(vendorId), rxId,
				language, secondaryLanguage);
	}

	/**
	 * Also uses the raw vendor id, matching addDoctorToPool.
	 */
	public void removeDoctorFromPool(final String doctorId, final String vendorId) throws SystemException {
		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.removeDoctorFromPool(doctorId, vendorId);
	}

	public void blockDoctorForRx(final String doctorId, final String vendorId, final String prescriptionId)
			throws SystemException {
		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.blockDoctorForRx(doctorId, getVendorIdOrMasterVendorId(vendorId),
				prescriptionId);
	}

	public void holdRx(final String prescriptionId, final String vendorId) throws SystemException {
		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.holdRx(prescriptionId, getVendorIdOrMasterVendorId(vendorId));
	}

	/**
	 * Holds an RX on behalf of the async scheduler, forwarding the language so
	 * the re-assignment applies the same language filter as the original
	 * assignment.
	 */
	public void holdRx(final String prescriptionId, final String vendorId, final String language,
			final String secondaryLanguage) throws SystemException {
		if (!isAsyncSupported(vendorId)) {
			return;
		}
		schedulerServiceRespository.holdRx(prescriptionId, getVendorIdOrMasterVendorId(vendorId),
				language, secondaryLanguage);
	}

	/**
	 * Returns an immutable empty set when async is off, so callers can iterate without a null
	 * check. Otherwise it returns the reassigned doctors, deduplicated.
	 */
	public Set<String> releaseAndreassignRx(final String prescriptionId, final String vendorId) throws SystemException {
		if (!isAsyncSupported(vendorId)) {
			return Collections.<String> emptySet();
		}
		final List<String> doctors = schedulerServiceRespository
				.reassignDoctorToRx(getVendorIdOrMasterVendorId(vendorId), prescriptionId);
		return new HashSet<>(doctors);
	}

	/**
	 * Full-fledge consultation takes precedence over a dedicated pool. On a lookup failure
	 * hasDedicatedDoctorPool answers true and isFullFledgeConsultation answers false, so an
	 * unreadable vendor resolves to its own id.
	 */
	public String getVendorIdOrMasterVendorId(final String vendorId) {
		if (isFullFledgeConsultation(vendorId)) {
			return ffcPoolId;
		}
		return hasDedicatedDoctorPool(vendorId) ? vendorId : masterPoolId;
	}

	/**
	 * A lookup failure, including a null vendor, is logged and reported as unsupported, which
	 * turns every gated operation into a no-op.
	 */
	public boolean isAsyncSupported(final String vendorId) {
		try {
			VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
			return vendor.isUseAsyncDoctorAssignemnt();
		} catch (Exception e) {
			log.error("Error while checking async status of vendor. vendorId= {}", vendorId);
		}
		return false;
	}

	/**
	 * A null or false flag means no dedicated pool; only an exception yields true.
	 */
	public boolean hasDedicatedDoctorPool(final String vendorId) {
		try {
			VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
			return BooleanUtils.isTrue(vendor.getHasDedicatedDoctorPool());
		} catch (Exception e) {
			log.error("Error while checking async status of vendor. vendorId= {}", vendorId);
		}
		return true;
	}

	/**
	 * A null or false flag, or any lookup failure, yields false.
	 */
	public boolean isFullFledgeConsultation(final String vendorId) {
		try {
			VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
			return BooleanUtils.isTrue(vendor.getFullFledgeConsultation());
		} catch (Exception e) {
			log.error("Error while checking full fledge consultation status of vendor. vendorId= {}", vendorId);
		}
		return false;
	}

}
