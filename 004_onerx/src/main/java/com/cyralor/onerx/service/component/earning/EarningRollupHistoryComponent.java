package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.EarningMonthFile;
import com.cyralor.onerx.model.earning.RollupCoverage;
import com.cyralor.onerx.model.earning.VendorCoverage;
import com.cyralor.onerx.model.job.JobDayRow;
import com.cyralor.onerx.service.component.JobAuditComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.constant.JobRunStatus;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.util.EarningMonth;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Builds the rows of the earning roll-up history screen and the coverage of
 * the stored earning months. It only reads.
 */
@Component(EarningRollupHistoryComponent.BEAN_NAME)
public class EarningRollupHistoryComponent extends UserContext {

	private static final Logger log = LogManager.getLogger(EarningRollupHistoryComponent.class);

	public static final String BEAN_NAME = "earningRollupHistoryComponent";

	/** "vendor-1|2026-07 some error text…", as a failed month is written down. */
	private static final Pattern FAILED_TARGET = Pattern.compile("^([^|\\s]+)\\|(\\d{4}-\\d{2})\\s+(.*)$");

	/**
	 * The English locale keeps the label "Jul 2026" whatever the server's default locale is.
	 */
	private static final DateTimeFormatter MONTH_LABEL = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);

	@Resource(name = "jobAuditComponent")
	private JobAuditComponent jobAuditComponent;

	@Resource(name = "earningRollupComponent")
	private EarningRollupComponent earningRollupComponent;

	@Resource(name = "vendorRepository")
	private VendorRepository vendorRepository;

	@Resource(name = "userRepository")
	private UserRepository userRepository;

	@Resource(name = "earningMonthStore")
	private EarningMonthStore earningMonthStore;

	@Resource(name = "earningMonthReader")
	private EarningMonthReader earningMonthReader;

	@Resource(name = "doctorMonthlyPayoutRepository")
	private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

	/**
	 * The nightly runs of a month up to its last finished day, with vendor
	 * ids and month keys in their messages replaced by names. A blank key
	 * means yesterday's month; a month with no finished day yet is refused.
	 */
	public List<JobDayRow> days(final String yearMonthKey) throws UserInputException {
		LocalDate yesterday = EarningMonth.lastCountableDay();
		YearMonth month = monthOrYesterdays(yearMonthKey);

		// Runs up to daysEachNight() - 1 days after the month's last day are read
		// too, because their windows can cover the month's runs; they are dropped
		// from the result.
		LocalDate last = EarningMonth.noLaterThanTheEndOf(month, yesterday);
		// For July with 4 days each night and yesterday on 10 Aug, last is 31 Jul and readTo is 3
		// Aug. The runs of 1–3 Aug can cover 29–31 Jul. If yesterday is 2 Aug, readTo stops at 2
		// Aug.
		LocalDate readTo = earliestOf(last.plusDays(earningRollupComponent.daysEachNight() - 1L), yesterday);

		// The extra days are read only so nights() can see their completed runs. The filter then
		// removes them.
		return nights(month.atDay(1), readTo).stream()
				.filter(day -> !LocalDate.parse(day.getBusinessDay()).isAfter(last))
				.collect(Collectors.toList());
	}

	/**
	 * The re-count runs that overlap a month, each marked stopped when it has
	 * been in progress too long. A month with no finished day yet is refused.
	 */
	public List<JobDayRow> recounts(final String yearMonthKey) throws UserInputException {
		YearMonth month = finishedMonth(yearMonthKey);

		List<JobDayRow> runs = jobAuditComponent.runsOverlapping("EARNING_RECOUNT", month.atDay(1),
				month.atEndOfMonth());

		// A run in progress too long is only marked stopped, not ended.
		long stoppedBefore = System.currentTimeMillis() - EarningRollupComponent.RECOUNT_STOPPED_AFTER_MILLIS;
		// A run with no start time is never marked stopped.
		runs.forEach(run -> run.setStopped(JobRunStatus.IN_PROGRESS.name().equals(run.getStatus()) &&
				run.getStartedOn() != null && run.getStartedOn() < stoppedBefore));

		return named(runs);
	}

	/**
	 * The month given by {@code yearMonthKey}, or yesterday's when the key is
	 * blank.
	 */
	private YearMonth monthOrYesterdays(final String yearMonthKey) throws UserInputException {
		// A blank key skips the finished-day check, since yesterday's month always has a finished
		// day.
		return StringUtils.isBlank(yearMonthKey) ? YearMonth.from(EarningMonth.lastCountableDay())
				: finishedMonth(yearMonthKey);
	}

	/** The month given by {@code yearMonthKey}, which must have at least one finished day. */
	private YearMonth finishedMonth(final String yearMonthKey) throws UserInputException {
		YearMonth month = EarningMonth.parse(yearMonthKey);

		// If the last countable day is 31 Jul, "2026-08" is refused and "2026-07" is accepted.
		if (month.atDay(1).isAfter(EarningMonth.lastCountableDay()))
			throw new UserInputException(EarningMonth.keyOf(month) + " has no finished day yet.");

		return month;
	}

	private LocalDate earliestOf(final LocalDate one, final LocalDate other) {
		return one.isBefore(other) ? one : other;
	}

	/**
	 * The nightly runs from {@code from} to {@code to}. A run that did not
	 * complete, and is not still running, is marked covered by the last
	 * completed run seen before it whose window still holds its day.
	 */
	private List<JobDayRow> nights(final LocalDate from, final LocalDate to) {
		List<JobDayRow> days = jobAuditComponent.history(EarningRollupComponent.JOB_NAME, from, to);
		long stoppedBefore = System.currentTimeMillis() - EarningRollupComponent.NIGHT_STOPPED_AFTER_MILLIS;
		// Carried across rows, and set only by completed rows.
		String laterCompleted = null;

		for (JobDayRow day : days) {
			// A night still in progress after an hour is only marked stopped; nothing is ended.
			boolean running = JobRunStatus.IN_PROGRESS.name().equals(day.getStatus());
			day.setStopped(running && day.getStartedOn() != null && day.getStartedOn() < stoppedBefore);

			if (JobRunStatus.COMPLETED.name().equals(day.getStatus())) {
				// A completed row is never given coveredOn.
				laterCompleted = day.getBusinessDay();
				continue;
			}
			// A run still in progress and not yet stopped is left alone. Failed runs and stopped
			// ones can be covered.
			if (running && !day.isStopped())
				continue;
			// With 4 days each night, a completed run for the 10th covers the 7th to the 10th, but
			// not a failed run for the 6th.
			if (coversDay(laterCompleted, day))
				day.setCoveredOn(laterCompleted);
		}

		return named(days);
	}

	/**
	 * The vendors named by the rows: each row's scope vendor and every vendor
	 * id found in a failed target line of its message.
	 */
	private Iterable<VendorEntity> vendorsToName(final List<JobDayRow> days) {
		Set<String> ids = new LinkedHashSet<>();

		for (JobDayRow day : days) {
			if (StringUtils.isNotBlank(day.getScopeVendorId()))
				ids.add(day.getScopeVendorId());

			if (StringUtils.isNotBlank(day.getErrorMessage())) {
				for (String line : day.getErrorMessage().split("\n")) {
					Matcher target = FAILED_TARGET.matcher(line);

					if (target.matches())
						ids.add(target.group(1));
				}
			}
		}

		// With no ids the repository is not called.
		return ids.isEmpty() ? Collections.emptyList() : vendorRepository.findAllById(ids);
	}

	private List<JobDayRow> named(final List<JobDayRow> days) {
		// A blank vendor name falls back to the id. A vendor that is not found keeps its id in the
		// messages.
		Map<String, String> names = StreamSupport.stream(vendorsToName(days).spliterator(), false)
				.collect(Collectors.toMap(VendorEntity::getId,
						vendor -> StringUtils.defaultIfBlank(vendor.getName(), vendor.getId()),
						(first, second) -> first)); // keeps the first name if an id comes back twice

		for (JobDayRow day : days) {
			day.setErrorMessage(readable(day.getErrorMessage(), names));

			if (day.getScopeVendorId() != null)
				day.setScopeVendorName(names.getOrDefault(day.getScopeVendorId(), day.getScopeVendorId()));
		}

		// Names of the users who started the runs; a failed lookup leaves only the ids.
		List<String> askedBy = days.stream().map(JobDayRow::getRequestedBy).filter(StringUtils::isNotBlank).distinct()
				.collect(Collectors.toList());

		if (!askedBy.isEmpty()) {
			try {
				// If the lookup fails, requestedByName stays unset for every row.
				Map<String, String> people = StreamSupport.stream(userRepository.findAllById(askedBy).spliterator(), false)
						.collect(Collectors.toMap(UserEntity::getId,
								user -> StringUtils.defaultIfBlank(user.getName(), user.getId()),
								(first, second) -> first));
				// A user who is not found gets a null name.
				days.forEach(row -> row.setRequestedByName(people.get(row.getRequestedBy())));
			} catch (final RuntimeException e) {
				log.error("Could not look up who started the count; showing user ids instead.", e);
			}
		}

		return days;
	}

	/**
	 * Which vendors' stored month is missing days up to the month's last
	 * finished day, or could not be read. Vendors already paid for the month
	 * are left out. A blank key means yesterday's month.
	 */
	public RollupCoverage coverage(final String yearMonthKey) throws UserInputException {
		if (!earningMonthStore.isEnabled()) {
			// Only storeOff and an empty list are set. The month, window and counts are left
			// unset.
			return RollupCoverage.builder().storeOff(true).behind(Collections.emptyList()).build();
		}

		LocalDate yesterday = EarningMonth.lastCountableDay();
		YearMonth month = monthOrYesterdays(yearMonthKey);
		String monthKey = EarningMonth.keyOf(month);

		LocalDate lastDay = EarningMonth.noLaterThanTheEndOf(month, yesterday);
		// Paid vendors are counted in paidVendors but their months are not checked.
		Set<String> paid = new HashSet<>(doctorMonthlyPayoutRepository.findPaidVendorIdsByYearMonthKey(monthKey));
		List<VendorEntity> all = StreamSupport.stream(vendorRepository.findAll().spliterator(), false)
				.collect(Collectors.toList());
		List<VendorEntity> open = all.stream().filter(vendor -> !paid.contains(vendor.getId()))
				.collect(Collectors.toList());
		// The store is not read when every vendor is paid.
		List<VendorCoverage> behind = open.isEmpty() ? new ArrayList<>() : behindIn(month, lastDay, open);
		// Sorted by vendor name, ignoring case.
		behind.sort(Comparator.comparing(vendor -> StringUtils.defaultString(vendor.getVendorName()),
				String.CASE_INSENSITIVE_ORDER));

		return RollupCoverage.builder().yearMonthKey(monthKey).windowFrom(month.atDay(1).toString())
				.windowTo(lastDay.toString()).nextNightFrom(earningRollupComponent.nextNightFrom().toString())
				.nightDays(earningRollupComponent.daysEachNight()).vendors(open.size())
				.paidVendors(all.size() - open.size()).behind(behind).build();
	}

	/**
	 * Whether the nightly window ending on {@code laterDay} still holds the
	 * row's business day.
	 */
	private boolean coversDay(final String laterDay, final JobDayRow day) {
		if (laterDay == null || day.getBusinessDay() == null)
			return false;

		LocalDate thisDay = LocalDate.parse(day.getBusinessDay());
		// The later night's window holds the day when it starts on or before that day. With 4
		// days, a later day of the 10th covers the 7th onward.
		return !earningRollupComponent.nightlyFrom(LocalDate.parse(laterDay)).isAfter(thisDay);
	}

	/**
	 * The vendors whose stored month misses days up to {@code lastDay}, or
	 * whose stored month could not be read. All vendors' months are read in
	 * one call.
	 */
	private List<VendorCoverage> behindIn(final YearMonth month, final LocalDate lastDay,
			final List<VendorEntity> vendors) {
		String monthKey = EarningMonth.keyOf(month);
		Set<String> skipped = new LinkedHashSet<>();
		// The reader fills skipped with the vendors whose file it could not read.
		Map<String, EarningMonthFile> files = earningMonthReader.storedMonths(
				vendors.stream().map(VendorEntity::getId).collect(Collectors.toList()), monthKey, skipped);

		List<VendorCoverage> behind = new ArrayList<>();

		for (VendorEntity vendor : vendors) {
			// The reader puts the vendors whose file it could not read into skipped.
			boolean unreadable = skipped.contains(vendor.getId());
			EarningMonthFile file = files.get(vendor.getId());
			// Null when the vendor has no stored file.
			String through = file == null ? null : file.getThroughDay();
			// An unreadable vendor lists no missing days, only the problem.
			List<String> missing = unreadable ? Collections.emptyList()
					: earningMonthStore.missingDays(file, month, lastDay).stream().map(LocalDate::toString)
							.collect(Collectors.toList());

			// A readable vendor with no missing days is left out of the result.
			if (!unreadable && missing.isEmpty())
				continue;

			behind.add(VendorCoverage.builder().vendorId(vendor.getId()).vendorName(vendor.getName())
					.yearMonthKey(monthKey).countedThrough(through).missingDays(missing)
					.problem(unreadable
							? "The stored month could not be read: S3 did not answer. It is read again next time."
							: null)
					.build());
		}

		return behind;
	}

	/**
	 * An error message with its failed target lines made readable: a vendor's
	 * id and the month "2026-07" are replaced with the vendor's name and "Jul
	 * 2026". Lines that do not match are left as they are.
	 */
	private String readable(final String errorMessage, final Map<String, String> names) {
		if (StringUtils.isBlank(errorMessage))
			return errorMessage;

		StringBuilder said = new StringBuilder();

		for (String line : errorMessage.split("\n")) {
			Matcher target = FAILED_TARGET.matcher(line);

			// Lines are joined back with a single newline and nothing is added after the last one.
			if (said.length() > 0)
				said.append('\n');

			if (!target.matches()) {
				said.append(line);
				continue;
			}

			String vendorId = target.group(1);

			// "v9|2026-07 timed out" becomes "Vendor Nine, Jul 2026: timed out". An id with no
			// name found stays as the id.
			said.append(names.getOrDefault(vendorId, vendorId)).append(", ")
					.append(monthLabel(target.group(2))).append(": ").append(target.group(3));
		}

		return said.toString();
	}

	/** "2026-07" to "Jul 2026"; a key that does not parse is left as it is. */
	private String monthLabel(final String yearMonthKey) {
		try {
			// The pattern allows "2026-13", which fails to parse and is returned unchanged.
			return YearMonth.parse(yearMonthKey).format(MONTH_LABEL);
		} catch (final DateTimeParseException e) {
			return yearMonthKey;
		}
	}

}
