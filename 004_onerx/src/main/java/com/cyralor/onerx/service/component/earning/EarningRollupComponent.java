package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.EarningDay;
import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.EarningHourRow;
import com.cyralor.onerx.model.earning.EarningMonthFile;
import com.cyralor.onerx.service.component.JobAuditComponent;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.repository.earning.EarningSourceSqlRepository;
import com.cyralor.onerx.service.util.EarningMonth;
import com.cyralor.onerx.service.util.HourDetailCodec;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.support.CronSequenceGenerator;
import org.springframework.stereotype.Component;

/**
 * Counts the approved and rejected earning hours of every vendor per day and
 * stores them as one file per vendor and month. A nightly run re-counts the
 * last {@code daysEachNight()} days of every vendor's unpaid months; one
 * vendor's days or whole month can also be counted on request.
 *
 * <ul>
 *   <li>Months that are already paid are never touched by the nightly run.</li>
 *   <li>Each month is counted under its own lock, so two counts of the same
 *       month never run at once.</li>
 * </ul>
 */
@Component(EarningRollupComponent.BEAN_NAME)
public class EarningRollupComponent {

	private static final Logger log = LogManager.getLogger(EarningRollupComponent.class);

	public static final String BEAN_NAME = "earningRollupComponent";

	/** Job name the nightly run is recorded under. */
	public static final String JOB_NAME = "EARNING_DAILY_ROLLUP";

	/** When the nightly run starts: every day at 4 a.m. */
	public static final String NIGHTLY_CRON = "0 0 4 * * *";

	/**
	 * A nightly run still marked in progress after this long is only shown as
	 * stopped. It does not stop anything.
	 */
	public static final long NIGHT_STOPPED_AFTER_MILLIS = 60 * 60 * 1000L;

	/**
	 * A re-count still marked in progress after this long is only shown as
	 * stopped. It does not stop anything.
	 */
	public static final long RECOUNT_STOPPED_AFTER_MILLIS = 3 * 60 * 60 * 1000L;

	@Resource(name = "earningMonthStore")
	private EarningMonthStore earningMonthStore;

	@Resource(name = "earningMonthLock")
	private EarningMonthLock earningMonthLock;

	@Resource(name = "earningSourceSqlRepository")
	private EarningSourceSqlRepository earningSourceSqlRepository;

	@Resource(name = "vendorRepository")
	private VendorRepository vendorRepository;

	@Resource(name = "jobAuditComponent")
	private JobAuditComponent jobAuditComponent;

	@Resource(name = "doctorMonthlyPayoutRepository")
	private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

	/** How many of the most recent days each night's run redoes. */
	@Value("${earning.rollup.recount.days:4}")
	private int recountDays;

	/** How many days each night's run redoes, at least one. */
	public int daysEachNight() {
		// A configured value of 0 or less still redoes one day. Without this floor, nightlyFrom
		// would put the first day after the last one.
		return Math.max(recountDays, 1);
	}

	/** The date the nightly re-count starts from, when {@code lastDay} is its last day. */
	public LocalDate nightlyFrom(final LocalDate lastDay) {
		// The window includes both ends. With 4 days and a last day of the 10th, it runs from the
		// 7th to the 10th.
		return lastDay.minusDays(daysEachNight() - 1L);
	}

	/** The first day the next nightly run will re-count, in IST. */
	public LocalDate nextNightFrom() {
		// The next firing time is turned into an IST date, and the day before it is the last day
		// that run counts. If it fires on the 15th with 4 days, the window is the 11th to the
		// 14th.
		Date next = new CronSequenceGenerator(NIGHTLY_CRON).next(new Date());
		LocalDate lastDay = next.toInstant().atZone(DateTimeUtility.IST).toLocalDate().minusDays(1);
		return nightlyFrom(lastDay);
	}

	/**
	 * Re-counts the last days of every vendor's unpaid months, from {@link
	 * #nightlyFrom(LocalDate)} to {@code lastDay}. Only one pod counts at a
	 * time: a pod that does not get the nightly lock at once skips the run. A
	 * failed lock is logged, not thrown.
	 */
	public void rollUpAllVendors(final LocalDate lastDay) {
		if (!earningMonthStore.isEnabled()) {
			log.info("Earning roll-up is off (earning.s3.enabled=false); nothing counted.");
			return;
		}

		try {
			// A wait of 0 means a pod that does not get the lock at once gives up. The audit run
			// is begun only inside the lock, so a pod that skips leaves no run record.
			Optional<Boolean> ran = earningMonthLock.callIfFree("earning:nightly", 0, () -> {
				Long runId = jobAuditComponent.begin(JOB_NAME, lastDay.toString(), "SCHEDULED", null,
						nightlyFrom(lastDay).toString(), lastDay.toString(), null);

				countAllVendors(runId, lastDay);
				return Boolean.TRUE;
			});

			if (!ran.isPresent()) {
				// Another pod holds the nightly lock.
				log.info("Earning roll-up skipped: another pod is counting. (through={})", lastDay);
			}
		} catch (final SystemException e) {
			log.error("Earning roll-up not started: the nightly lock failed. (through={})", lastDay, e);
		}
	}

	/**
	 * Counts every vendor's unpaid months in the nightly window and records
	 * each vendor month as a target of the audit run; a month that is already
	 * paid is skipped without a target. Failures are recorded, never thrown.
	 */
	private void countAllVendors(final Long runId, final LocalDate lastDay) {
		long startedAt = System.currentTimeMillis();
		LocalDate from = nightlyFrom(lastDay);
		int counted = 0;

		try {
			List<String> vendorIds = vendorRepository.findAllIds();

			for (String vendorId : vendorIds) {
				// Read once per vendor, not once per month of the window.
				Set<String> paid;

				try {
					paid = paidMonthsOf(vendorId);
				} catch (final RuntimeException e) {
					// Without the paid months none of this vendor's months is counted; each month
					// of the window is recorded with 0 days and the exception.
					for (YearMonth month = YearMonth.from(from); !month.isAfter(YearMonth.from(lastDay)); month = month
							.plusMonths(1)) {
						jobAuditComponent.target(runId, targetKeyOf(vendorId, EarningMonth.keyOf(month)), 0, e);
					}
					continue;
				}

				// The window can span two months, and each month is counted on its own because
				// countDays refuses a range that crosses months.
				for (YearMonth month = YearMonth.from(from); !month.isAfter(YearMonth.from(lastDay)); month = month
						.plusMonths(1)) {
					String monthKey = EarningMonth.keyOf(month);

					if (paid.contains(monthKey)) {
						// Never touch what has been paid.
						log.debug("Paid month left as it is. (vendorId={}, month={})", vendorId, monthKey);
						continue;
					}

					// First is the later of the window start and the month's first day. With a
					// window from 29 Jun to 2 Jul, June gets the 29th and 30th and July gets the
					// 1st and 2nd.
					LocalDate first = from.isAfter(month.atDay(1)) ? from : month.atDay(1);
					LocalDate last = EarningMonth.noLaterThanTheEndOf(month, lastDay);

					try {
						// This uses the two-minute wait. If the month is still locked after it,
						// the exception lands below as a failed target.
						int days = countDays(vendorId, first, last);
						counted = counted + days;
						// The target records the number of days counted, not hours.
						jobAuditComponent.target(runId, targetKeyOf(vendorId, monthKey), days, null);
					} catch (final Exception e) {
						// One failing vendor month must not stop the rest of the run.
						log.error("Earning roll-up failed for vendor {} month {}", vendorId, monthKey, e);
						// The month is recorded with 0 days and the exception, and the loop goes
						// on to the next month.
						jobAuditComponent.target(runId, targetKeyOf(vendorId, monthKey), 0, e);
					}
				}
			}

			jobAuditComponent.finish(runId);

			log.info(
					"Earning roll-up done. (from={}, through={}, vendors={}, daysCounted={}, millis={})",
					from, lastDay, vendorIds.size(), counted, System.currentTimeMillis() - startedAt);
		} catch (final Exception e) {
			log.error("Earning roll-up stopped before it finished. (through={})", lastDay, e);
			jobAuditComponent.failed(runId, e);
		}
	}

	/**
	 * The month keys already paid to a vendor. If they cannot be read, the
	 * error is thrown.
	 */
	private Set<String> paidMonthsOf(final String vendorId) {
		try {
			return new HashSet<>(doctorMonthlyPayoutRepository.findPaidMonthsByVendorId(vendorId));
		} catch (final RuntimeException e) {
			log.warn("Paid months unreadable; counting none of this vendor's months. (vendorId={})", vendorId, e);
			throw e;
		}
	}

	/**
	 * Re-counts one vendor's earning days from {@code from} to {@code through},
	 * both in one month, keeping the other days of that month, and stores them.
	 * Waits up to two minutes for the month's lock. Returns how many days were
	 * counted, or 0 when the store is off; throws when another count of the
	 * month is still running after the wait.
	 */
	public int countDays(final String vendorId, final LocalDate from, final LocalDate through)
			throws UserInputException, SystemException {
		return countDays(vendorId, from, through, 120);
	}

	/**
	 * As {@link #countDays(String, LocalDate, LocalDate)}, but waits up to
	 * {@code waitSeconds} for the month's lock.
	 */
	public int countDays(final String vendorId, final LocalDate from, final LocalDate through, final int waitSeconds)
			throws UserInputException, SystemException {
		if (!earningMonthStore.isEnabled()) {
			// Returns before any argument check, so a bad range is not refused while the store is
			// off.
			return 0;
		}

		countUnderLock(vendorId, from, through, waitSeconds);
		// Counts calendar days in the range, both ends included, whether or not any hours were
		// found. From the 3rd to the 3rd gives 1.
		return (int) ChronoUnit.DAYS.between(from, through) + 1;
	}

	/**
	 * Re-counts one vendor's <b>whole month</b>, from its first to its last
	 * day, and returns the month it stored; {@code null} when the store is off.
	 */
	public EarningMonthFile countMonth(final String vendorId, final YearMonth month, final int waitSeconds)
			throws UserInputException, SystemException {
		if (!earningMonthStore.isEnabled()) {
			return null;
		}

		// Checked after the store test, so a null month with the store off returns null instead of
		// throwing.
		if (month == null) {
			throw new UserInputException("Pick a month to count.");
		}

		return countUnderLock(vendorId, month.atDay(1), month.atEndOfMonth(), waitSeconds);
	}

	/**
	 * Takes the month's lock, counts the days from {@code from} to
	 * {@code through} and returns the stored month.
	 */
	private EarningMonthFile countUnderLock(final String vendorId, final LocalDate from, final LocalDate through,
			final int waitSeconds) throws UserInputException, SystemException {
		if (from == null || through == null || through.isBefore(from)) {
			throw new UserInputException("Pick a first and a last day, the first not after the last.");
		}

		YearMonth month = YearMonth.from(from);

		// The lock and the stored file are both per month, so a range must not cross a month
		// boundary.
		if (!month.equals(YearMonth.from(through))) {
			throw new UserInputException("Days to count must be in one month.");
		}

		String monthKey = EarningMonth.keyOf(month);
		// The lock key is per vendor and month, so different months of one vendor can be counted
		// at the same time.
		Optional<EarningMonthFile> counted = earningMonthLock.callIfFree(
				EarningMonthLock.vendorMonth(vendorId, monthKey), waitSeconds,
				() -> countDaysHeld(vendorId, monthKey, from, through));

		// Empty means the lock was not taken within waitSeconds.
		if (!counted.isPresent()) {
			// Another count of this month was still running after the whole wait.
			throw new SystemException(
					"Another count of " + vendorId + " " + monthKey + " is still running.");
		}

		return counted.get();
	}

	/**
	 * Counts the days while the month's lock is held and writes the month
	 * back, keeping the days that were not re-counted. Rejected hours are read
	 * once for the whole range.
	 */
	private EarningMonthFile countDaysHeld(final String vendorId, final String monthKey, final LocalDate from,
			final LocalDate through) throws SystemException {
		// Read inside the lock so that days written by an earlier count are kept. A read made
		// before taking the lock could lose them.
		EarningMonthFile stored = earningMonthStore.read(vendorId, monthKey);
		EarningMonthFile file = stored != null ? stored
				: EarningMonthFile.builder().vendorId(vendorId).yearMonthKey(monthKey)
						.days(new LinkedHashMap<>()).build();

		long startMillis = DateTimeUtility.istStartOfDayMillis(from);
		// The end is exclusive: the IST start of the day after through.
		long endMillis = DateTimeUtility.istStartOfDayMillis(through) + DateTimeUtility.MS_IN_ONE_DAY;
		// With nothing approved since the first day, no day needs its approved hours read.
		boolean approvedAny = earningSourceSqlRepository.hasApprovedSince(vendorId, startMillis);
		// One query for the whole range, keyed by day. A day with no rows gets an empty map.
		Map<LocalDate, Map<String, Integer>> rejected = earningSourceSqlRepository.rejectedByDayForVendor(vendorId,
				startMillis, endMillis, DateTimeUtility.IST_OFFSET_MILLIS);
		// One timestamp for every day of this count and for the file.
		long countedAt = System.currentTimeMillis();

		for (LocalDate day = from; !day.isAfter(through); day = day.plusDays(1)) {
			// The key is the two-digit day of the month, so the 7th becomes "07". Only re-counted
			// days are replaced, and the month's other days stay as stored.
			file.getDays().put(HourDetailCodec.twoDigits(day.getDayOfMonth()),
					EarningDay.builder().approved(approvedAny ? approvedOn(vendorId, day) : new LinkedHashMap<>())
							.rejected(rejected.getOrDefault(day, new LinkedHashMap<>())).countedAt(countedAt).build());
		}

		// Set on every write, so a file read with another value is stored with this one.
		file.setCodec(3);
		file.setComputedAt(countedAt);
		earningMonthStore.write(file);

		log.info("Counted earning days. (vendorId={}, month={}, from={}, to={}, through={})", vendorId, monthKey,
				from, through, file.getThroughDay());

		return file;
	}

	/** The audit table's id for one month file of one vendor. */
	private String targetKeyOf(final String vendorId, final String yearMonthKey) {
		// With "v1" and "2026-07" this gives "v1|2026-07". The history screen parses this shape
		// back out of failure lines.
		return vendorId + "|" + yearMonthKey;
	}

	/** One day's approved hours of a vendor, packed up per doctor. */
	private Map<String, String> approvedOn(final String vendorId, final LocalDate day) {
		long startMillis = DateTimeUtility.istStartOfDayMillis(day);
		// IST has a fixed offset, so a day is always MS_IN_ONE_DAY long.
		long endMillis = startMillis + DateTimeUtility.MS_IN_ONE_DAY;
		List<EarningHourRow> hours = earningSourceSqlRepository.approvedHoursForVendor(vendorId, startMillis,
				endMillis, DateTimeUtility.IST_OFFSET_MILLIS);

		return packHours(hours);
	}

	/** Each doctor's hours packed into one string, keyed by doctor id. */
	private Map<String, String> packHours(final List<EarningHourRow> rows) {
		// The LinkedHashMap keeps doctors in the order of their first row, and each doctor's hours
		// stay in row order.
		Map<String, List<EarningHour>> byDoctor = rows.stream()
				.collect(Collectors.groupingBy(EarningHourRow::getDoctorId, LinkedHashMap::new,
						Collectors.mapping(HourDetailCodec::toHour, Collectors.toList())));
		Map<String, String> packed = new LinkedHashMap<>();
		byDoctor.forEach((doctorId, hours) -> packed.put(doctorId, HourDetailCodec.encode(hours)));

		return packed;
	}

}
