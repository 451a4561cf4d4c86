package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.DoctorIdentity;
import com.cyralor.onerx.model.earning.DoctorMonthEarning;
import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.EarningHourRow;
import com.cyralor.onerx.model.earning.EarningMonthFile;
import com.cyralor.onerx.model.earning.VendorMonth;
import com.cyralor.onerx.service.component.earning.payout.PayoutCalculator;
import com.cyralor.onerx.service.component.earning.payout.PayoutRateResolver;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpec;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpecParser;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.entity.earning.DoctorMonthlyPayoutEntity;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.repository.earning.EarningSourceSqlRepository;
import com.cyralor.onerx.service.util.EarningMonth;
import com.cyralor.onerx.service.util.HourDetailCodec;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Bridges the stored copy ({@link EarningMonthStore}) and the Settings view: it reads one
 * vendor's month, every vendor's month, or just the chosen doctors' months — paid months from
 * the payouts, unpaid months from the stored months, and a "not counted yet" marker when there
 * is nothing stored for a countable month.
 *
 * <p>
 * Read-only; with the store off, unpaid months come back as "not counted yet" markers.
 * </p>
 *
 */
@Component(EarningMonthReader.BEAN_NAME)
public class EarningMonthReader {
  public static final String BEAN_NAME = "earningMonthReader";
  private static final Logger log = LogManager.getLogger(EarningMonthReader.class);
  /**
   * The cap on doctor ids per readDoctors request. Ids past it are rejected, not truncated.
   */
  private static final int MAX_DOCTOR_IDS = 200;
  /** Bounded concurrency for the per-vendor stored-month reads of the global scans. */
  private static final int PARALLEL_READS = 8;
  /** Total deadline for those reads to finish, measured from when the reads are submitted. */
  private long readsTimeoutMillis = 20000;
  /** Shared fixed-size pool for those reads, created on first scan and torn down at shutdown. */
  private ExecutorService storeReads;

  @Resource(name = "earningMonthStore")
  private EarningMonthStore earningMonthStore;

  @Resource(name = "earningSourceSqlRepository")
  private EarningSourceSqlRepository earningSourceSqlRepository;

  @Resource(name = "doctorMonthlyPayoutRepository")
  private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

  @Resource(name = "payoutRateResolver")
  private PayoutRateResolver payoutRateResolver;

  @Resource(name = "vendorRepository")
  private VendorRepository vendorRepository;

  @Resource(name = "doctorRepository")
  private DoctorRepository doctorRepository;

  public boolean isStoreOn() {
    return earningMonthStore.isEnabled();
  }

  /**
   * One vendor's month — a single-element list when it is paid, has stored work, or is a
   * countable month with nothing stored ("not counted yet"); else empty.
   */
  public List<VendorMonth> readVendor(final String yearMonthKey, final String vendorId) throws UserInputException {
    if (StringUtils.isBlank(vendorId)) {
      throw new UserInputException("Vendor is required");
    }
    if (!vendorRepository.existsById(vendorId)) {
      throw new UserInputException("No such vendor: " + vendorId);
    }
    final YearMonth month = EarningMonth.parse(yearMonthKey);
    final String monthKey = EarningMonth.keyOf(month);

    final List<DoctorMonthlyPayoutEntity> paid = doctorMonthlyPayoutRepository.findByVendorIdAndYearMonthKey(vendorId, monthKey);
    // A paid month always wins. Its payouts are returned and the stored month is never consulted.
    // Null doctorIds keeps every payout row.
    if (!paid.isEmpty()) {
      return Collections.singletonList(fromPayments(vendorId, monthKey, vendorNames(), paid, null, identitiesOf(doctorIdsOf(paid))));
    }
    if (!earningMonthStore.isEnabled()) {
      // Toggle off: the stored month must not be surfaced even if a file exists.
      return notCountedIfCountable(vendorId, monthKey);
    }
    final EarningMonthFile file;
    try {
      file = earningMonthStore.read(vendorId, monthKey);
    } catch (final SystemException e) {
      throw new UserInputException(vendorNames().getOrDefault(vendorId, vendorId) + "'s stored month for " + monthKey
          + " could not be read: the stored month did not answer. Try again in a few minutes.");
    }
    if (file == null) {
      return notCountedIfCountable(vendorId, monthKey);
    }
    final List<EarningHourRow> counted = rowsOf(file, month);
    final Map<String, Integer> rejected = file.getRejected();
    // A stored month with no rows and no rejections is empty, not "not counted yet": it was
    // counted and found nothing.
    if (counted.isEmpty() && rejected.isEmpty()) {
      return new ArrayList<>();
    }
    // Doctors with only rejected counts get a row from fromSource, so their identities must be
    // fetched too.
    final Set<String> everyone = new LinkedHashSet<>(doctorIdsIn(counted));
    everyone.addAll(rejected.keySet());
    return Collections.singletonList(withCountedThrough(fromSource(vendorId, monthKey, vendorNames(), counted, identitiesOf(everyone), rejected),
        file.getThroughDay()));
  }

  /** Flattens a stored file's aggregate back to one row per doctor-hour — all rows carry the month. */
  private List<EarningHourRow> rowsOf(final EarningMonthFile file, final YearMonth month) {
    final List<EarningHourRow> rows = new ArrayList<>();
    for (final Map.Entry<String, List<EarningHour>> doctor : earningMonthStore.hoursByDoctor(file).entrySet()) {
      for (final EarningHour hour : doctor.getValue()) {
        rows.add(EarningHourRow.builder()
            .vendorId(file.getVendorId())
            .doctorId(doctor.getKey())
            .date(month.atDay(hour.getDayOfMonth()))
            .hourOfDay(hour.getHourOfDay())
            .approvedCount(hour.getApprovedCount())
            .videoCount(hour.getVideoCount())
            .build());
      }
    }
    return rows;
  }

  /** Stamps the day through which a stored month is counted. */
  private VendorMonth withCountedThrough(final VendorMonth month, final String through) {
    // Stamps the given month in place and returns that same object.
    month.setCountedThrough(through);
    return month;
  }

  /** Every vendor's month — paid months from the payouts, unpaid months from the stored months read in parallel. */
  public List<VendorMonth> readAllVendors(final String yearMonthKey) throws UserInputException {
    final YearMonth month = EarningMonth.parse(yearMonthKey);
    final String monthKey = EarningMonth.keyOf(month);

    final List<DoctorMonthlyPayoutEntity> paid = doctorMonthlyPayoutRepository.findByYearMonthKey(monthKey);
    // Vendors keep the order their first payout row appears in.
    final Map<String, List<DoctorMonthlyPayoutEntity>> paidByVendor = paymentsByVendor(paid);

    final Map<String, EarningMonthFile> openFiles = new LinkedHashMap<>();
    final Map<String, List<EarningHourRow>> openRows = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> openRejected = new LinkedHashMap<>();
    final Set<String> everyone = new LinkedHashSet<>(doctorIdsOf(paid));
    final Set<String> skipped = new LinkedHashSet<>();
    // Unpaid means no payout row at all for the month. Vendors with one are never read from the
    // store.
    final List<String> unpaid = vendorRepository.findAllIds().stream().filter(vendorId -> !paidByVendor.containsKey(vendorId)).collect(Collectors.toList());
    // With the store off, nothing is read and nothing is skipped, so every unpaid vendor turns
    // into a "not counted yet" marker in a countable month.
    final Map<String, EarningMonthFile> stored = earningMonthStore.isEnabled() ? storedMonths(unpaid, monthKey, skipped) : Collections.emptyMap();
    for (final Map.Entry<String, EarningMonthFile> storedMonth : stored.entrySet()) {
      final String vendorId = storedMonth.getKey();
      final EarningMonthFile file = storedMonth.getValue();
      final List<EarningHourRow> rows = rowsOf(file, month);
      final Map<String, Integer> rejected = file.getRejected();
      openFiles.put(vendorId, file);
      openRows.put(vendorId, rows);
      openRejected.put(vendorId, rejected);
      everyone.addAll(doctorIdsIn(rows));
      everyone.addAll(rejected.keySet());
    }
    // One identity lookup covers every doctor in the scan, including those who have only rejected
    // counts.
    final Map<String, DoctorIdentity> identities = identitiesOf(everyone);
    final Map<String, String> vendorNames = vendorNames();

    final List<VendorMonth> months = new ArrayList<>();
    for (final Map.Entry<String, List<DoctorMonthlyPayoutEntity>> p : paidByVendor.entrySet()) {
      months.add(fromPayments(p.getKey(), monthKey, vendorNames, p.getValue(), null, identities));
    }
    for (final Map.Entry<String, EarningMonthFile> file : openFiles.entrySet()) {
      months.add(withCountedThrough(
          fromSource(file.getKey(), monthKey, vendorNames, openRows.get(file.getKey()), identities, openRejected.get(file.getKey())),
          file.getValue().getThroughDay()));
    }
    // Output order is paid months, stored months, unreadable markers, then "not counted yet"
    // markers.
    months.addAll(unreadable(skipped, monthKey, vendorNames));
    months.addAll(notCountedOf(unpaid, stored.keySet(), skipped, monthKey, vendorNames));
    return months;
  }

  /** Just the selected doctors' months — the stored months of their vendors, filtered to those doctors. */
  public List<VendorMonth> readDoctors(final String yearMonthKey, final Collection<String> doctorIds) throws UserInputException {
    if (doctorIds == null || doctorIds.isEmpty()) {
      throw new UserInputException("At least one doctor is required");
    }
    if (doctorIds.size() > MAX_DOCTOR_IDS) {
      throw new UserInputException("Too many doctors in one request: at most " + MAX_DOCTOR_IDS + ".");
    }
    final YearMonth month = EarningMonth.parse(yearMonthKey);
    final String monthKey = EarningMonth.keyOf(month);
    final Map<String, String> vendorNames = vendorNames();

    final List<DoctorMonthlyPayoutEntity> paid = doctorMonthlyPayoutRepository.findByYearMonthKeyAndDoctorIdIn(monthKey, doctorIds);
    final Map<String, List<DoctorMonthlyPayoutEntity>> paidByVendor = paymentsByVendor(paid);
    final Set<String> skipped = new LinkedHashSet<>();
    // Without the store the open vendors come straight off the doctors' rows;
    // with it, from the doctors' source rows within the month.
    final Set<String> openVendorIds = earningMonthStore.isEnabled() ? vendorsOf(doctorIds, month) : new LinkedHashSet<>(doctorRepository.findVendorIdsByDoctorIds(doctorIds));
    // A vendor with any payout for the chosen doctors is shown only from its payouts. Its stored
    // month is not read, even for chosen doctors who have no payout there.
    openVendorIds.removeAll(paidByVendor.keySet());
    final Map<String, EarningMonthFile> files = earningMonthStore.isEnabled() ? storedMonths(openVendorIds, monthKey, skipped) : Collections.emptyMap();
    final Map<String, List<EarningHourRow>> openByVendor = rowsForDoctors(files, month, doctorIds);
    final Map<String, Map<String, Integer>> rejectedByVendor = rejectedForDoctors(files, doctorIds);
    // Only vendors whose stored month holds rows or rejected counts for the chosen doctors get a
    // month. A stored vendor with nothing for them is in files, so it is neither shown nor marked
    // "not counted yet".
    final Set<String> openVendors = new LinkedHashSet<>(openByVendor.keySet());
    openVendors.addAll(rejectedByVendor.keySet());

    final Set<String> wanted = new LinkedHashSet<>(doctorIdsOf(paid));
    openByVendor.values().stream().flatMap(Collection::stream).map(EarningHourRow::getDoctorId).forEach(wanted::add);
    rejectedByVendor.values().stream().map(Map::keySet).forEach(wanted::addAll);
    final Map<String, DoctorIdentity> identities = identitiesOf(wanted);

    final List<VendorMonth> months = new ArrayList<>();
    for (final Map.Entry<String, List<DoctorMonthlyPayoutEntity>> p : paidByVendor.entrySet()) {
      months.add(fromPayments(p.getKey(), monthKey, vendorNames, p.getValue(), doctorIds, identities));
    }
    for (final String openVendorId : openVendors) {
      final EarningMonthFile file = files.get(openVendorId);
      final VendorMonth built = fromSource(openVendorId, monthKey, vendorNames, rowsOrEmpty(openByVendor.get(openVendorId)), identities,
          rejectedOrEmpty(rejectedByVendor.get(openVendorId)));
      months.add(file == null ? built : withCountedThrough(built, file.getThroughDay()));
    }
    months.addAll(unreadable(skipped, monthKey, vendorNames));
    // Open vendors with no stored month and no failed read become markers. With the store off,
    // files is empty, so every open vendor does.
    months.addAll(notCountedOf(openVendorIds, files.keySet(), skipped, monthKey, vendorNames));
    return months;
  }

  /** The one vendor marker a countable month with nothing stored shows — none for a month that has no day to count yet. */
  private List<VendorMonth> notCountedIfCountable(final String vendorId, final String monthKey) throws UserInputException {
    // Same countable-day rule as notCountedOf, for the single-vendor path.
    return EarningMonth.hasACountableDay(monthKey) ? Collections.singletonList(notCounted(vendorId, monthKey, vendorNames())) : Collections.emptyList();
  }

  /**
   * The "Not counted yet" markers among the vendors a scope is built from: every
   * vendor that has no stored month to count — except a vendor whose stored month
   * only could not be read just now, which is unreadable, never "not counted yet".
   * None for a month that has no day to count yet.
   */
  private List<VendorMonth> notCountedOf(
      final Collection<String> vendorIds,
      final Collection<String> read,
      final Collection<String> unreadable,
      final String monthKey,
      final Map<String, String> vendorNames) throws UserInputException {
    final List<VendorMonth> markers = new ArrayList<>();
    // Nothing is marked before the month has a day that can be counted.
    if (!EarningMonth.hasACountableDay(monthKey)) {
      return markers;
    }
    for (final String vendorId : vendorIds) {
      // A vendor is counted as read only when it returned a file. A skipped vendor is left to its
      // unreadable marker.
      if (!read.contains(vendorId) && !unreadable.contains(vendorId)) {
        markers.add(notCounted(vendorId, monthKey, vendorNames));
      }
    }
    return markers;
  }

  /** The "Not counted yet" marker for a vendor with no stored month: an empty, non-paid month. */
  private VendorMonth notCounted(final String vendorId, final String monthKey, final Map<String, String> vendorNames) {
    return VendorMonth.builder()
        .vendorId(vendorId)
        .vendorName(vendorNames.getOrDefault(vendorId, vendorId))
        .yearMonthKey(monthKey)
        .doctors(Collections.emptyList())
        .notCounted(true)
        .build();
  }

  /**
   * The unavailable markers for the vendors whose stored month could not be read within
   * the read's deadline, so a missing month is never shown without a sign there was one.
   */
  private List<VendorMonth> unreadable(final Set<String> vendorIds, final String monthKey, final Map<String, String> vendorNames) {
    final List<VendorMonth> markers = new ArrayList<>(vendorIds.size());
    for (final String vendorId : vendorIds) {
      markers.add(VendorMonth.builder()
          .vendorId(vendorId)
          .vendorName(vendorNames.getOrDefault(vendorId, vendorId))
          .yearMonthKey(monthKey)
          .doctors(Collections.emptyList())
          .unreadable(true)
          .build());
    }
    return markers;
  }

  /**
   * The vendors of the doctors whose month is asked for, taken from their source rows
   * between the month's first day and the end of its last day.
   */
  private Set<String> vendorsOf(final Collection<String> doctorIds, final YearMonth month) {
    // The upper bound is the start of the last day plus one day, which is the start of the next
    // month's first day in IST. For a 30-day month that is start of day 30 plus one day.
    return earningSourceSqlRepository.vendorIdsForDoctors(doctorIds, DateTimeUtility.istStartOfDayMillis(month.atDay(1)),
        DateTimeUtility.istStartOfDayMillis(month.atEndOfMonth()) + DateTimeUtility.MS_IN_ONE_DAY);
  }

  /**
   * Reads several vendors' stored months in parallel behind one bounded deadline, collecting
   * the successes. A stored month still pending at the deadline is cancelled and left out for
   * this read. A vendor whose read could not be answered is not included but added to
   * {@code skipped}, so its absence never reads as a zero month.
   */
  public Map<String, EarningMonthFile> storedMonths(final Collection<String> vendorIds, final String monthKey, final Set<String> skipped) {
    // The deadline is fixed once, before any read is submitted, so the whole scan waits at most
    // readsTimeoutMillis however many vendors there are. Each later wait gets only what is left:
    // if the first read takes 15000 ms of the 20000, the rest share the remaining 5000.
    final long deadline = System.currentTimeMillis() + readsTimeoutMillis;
    final Map<String, Future<EarningMonthFile>> reads = new LinkedHashMap<>();
    for (final String vendorId : vendorIds) {
      // Every read is submitted before any is awaited, so up to PARALLEL_READS run at once and the
      // rest queue in the pool.
      reads.put(vendorId, storeReads().submit(() -> earningMonthStore.read(vendorId, monthKey)));
    }
    final Map<String, EarningMonthFile> files = new LinkedHashMap<>();
    try {
      for (final Map.Entry<String, Future<EarningMonthFile>> read : reads.entrySet()) {
        final EarningMonthFile file = awaitOrSkip(read.getKey(), monthKey, read.getValue(), deadline, skipped);
        if (file != null) {
          files.put(read.getKey(), file);
        }
      }
      return files;
    } catch (final InterruptedException e) {
      // Every read is cancelled, finished or not, so an interrupted scan leaves no work in the
      // shared pool. The interrupt flag is restored for the caller.
      reads.values().forEach(pending -> pending.cancel(true));
      Thread.currentThread().interrupt();
      log.error("Interrupted reading stored earning months. (month={})", monthKey);
      throw new IllegalStateException("Reading the stored earning months was interrupted.", e);
    }
  }

  /** Waits for one read within the deadline — cancelling a read still pending there — and marks it skipped when it did not answer. */
  private EarningMonthFile awaitOrSkip(final String vendorId, final String monthKey, final Future<EarningMonthFile> read, final long deadline,
      final Set<String> skipped) throws InterruptedException {
    try {
      // Past the deadline the wait is clamped to 0, not negative, so a read that already finished
      // is still collected and only a still-running one times out. A read that answered with null
      // comes back as null without being skipped, so the caller marks that vendor "not counted
      // yet", not unreadable.
      return read.get(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    } catch (final TimeoutException e) {
      // Cancelling with interrupt frees the pool thread, so a hung read does not hold one of the
      // few slots through later scans.
      read.cancel(true);
      log.error("Stored earning month took too long; left out of this read. (vendorId={})", vendorId);
    } catch (final ExecutionException e) {
      // The read threw. It is logged with its cause and falls through to the skipped marking
      // below, so the failure shows as unreadable instead of an empty month.
      log.error("Stored earning month refused; left out of this read. (vendorId={}, month={})", vendorId, monthKey, e.getCause());
    }
    // A skipped vendor gets an unreadable marker and is kept out of the "not counted yet" markers
    // by notCountedOf.
    skipped.add(vendorId);
    return null;
  }

  /** The shared pool the reads run in, on daemon threads, created on first use. */
  private synchronized ExecutorService storeReads() {
    if (storeReads == null) {
      // Daemon threads let the JVM exit even when a read hangs. The pool is fixed at
      // PARALLEL_READS threads and is shared by all concurrent scans.
      storeReads = Executors.newFixedThreadPool(PARALLEL_READS, task -> {
        final Thread thread = new Thread(task, "earning-month-read");
        thread.setDaemon(true);
        return thread;
      });
    }
    return storeReads;
  }

  /** A hung read must not hold the application open past shutdown. */
  @PreDestroy
  public synchronized void stopReads() {
    if (storeReads != null) {
      // shutdownNow interrupts reads still running and drops queued ones.
      storeReads.shutdownNow();
    }
  }

  /**
   * Folds the chosen doctors' rows out of several vendors' stored months and groups them by vendor.
   * Only the doctors' rows are kept, never the whole stored file.
   */
  private Map<String, List<EarningHourRow>> rowsForDoctors(final Map<String, EarningMonthFile> files, final YearMonth month, final Collection<String> doctorIds) {
    // Copied to a set so each row's membership test does not scan the caller's collection.
    final Set<String> wanted = new LinkedHashSet<>(doctorIds);
    final Map<String, List<EarningHourRow>> byVendor = new LinkedHashMap<>();
    for (final Map.Entry<String, EarningMonthFile> file : files.entrySet()) {
      for (final EarningHourRow row : rowsOf(file.getValue(), month)) {
        if (!wanted.contains(row.getDoctorId())) {
          continue;
        }
        byVendor.computeIfAbsent(file.getKey(), k -> new ArrayList<>()).add(row);
      }
    }
    return byVendor;
  }

  /** Just the chosen doctors' rejected counts out of several vendors' stored months, per vendor. */
  private Map<String, Map<String, Integer>> rejectedForDoctors(final Map<String, EarningMonthFile> files, final Collection<String> doctorIds) {
    final Set<String> wanted = new LinkedHashSet<>(doctorIds);
    final Map<String, Map<String, Integer>> byVendor = new LinkedHashMap<>();
    for (final Map.Entry<String, EarningMonthFile> file : files.entrySet()) {
      final Map<String, Integer> kept = new LinkedHashMap<>();
      for (final Map.Entry<String, Integer> who : file.getValue().getRejected().entrySet()) {
        if (!wanted.contains(who.getKey())) {
          continue;
        }
        kept.put(who.getKey(), who.getValue());
      }
      // Vendors with no rejected counts for the chosen doctors are left out of the map.
      if (!kept.isEmpty()) {
        byVendor.put(file.getKey(), kept);
      }
    }
    return byVendor;
  }

  /** The stored rows for one vendor, or none when the vendor has no stored rows. */
  private List<EarningHourRow> rowsOrEmpty(final List<EarningHourRow> rows) {
    // Returns a fresh list when absent, not a shared one, so the result can be changed.
    return rows == null ? new ArrayList<>() : rows;
  }

  /** The stored rejected counts for one vendor, or none when the vendor has none. */
  private Map<String, Integer> rejectedOrEmpty(final Map<String, Integer> rejected) {
    return rejected == null ? Collections.emptyMap() : rejected;
  }

  /** Display and identity details for the given doctors — names and onboarding ids. */
  private Map<String, DoctorIdentity> identitiesOf(final Collection<String> doctorIds) {
    return earningSourceSqlRepository.identities(doctorIds);
  }

  private Set<String> doctorIdsOf(final List<DoctorMonthlyPayoutEntity> payments) {
    return payments.stream().map(DoctorMonthlyPayoutEntity::getDoctorId).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private Set<String> doctorIdsIn(final List<EarningHourRow> rows) {
    return rows.stream().map(EarningHourRow::getDoctorId).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private Map<String, List<DoctorMonthlyPayoutEntity>> paymentsByVendor(final List<DoctorMonthlyPayoutEntity> payments) {
    return payments.stream().collect(Collectors.groupingBy(DoctorMonthlyPayoutEntity::getVendorId, LinkedHashMap::new, Collectors.toList()));
  }

  /**
   * The vendor's frozen rows, narrowed to {@code doctorIds} (every row when null) so an
   * out-of-scope doctor's payout never leaves the server. The rate line and payer are taken
   * from the first kept payment.
   */
  private VendorMonth fromPayments(
      final String vendorId,
      final String monthKey,
      final Map<String, String> vendorNames,
      final List<DoctorMonthlyPayoutEntity> payments,
      final Collection<String> doctorIds,
      final Map<String, DoctorIdentity> identities) throws UserInputException {
    final List<DoctorMonthEarning> doctors = new ArrayList<>();
    // Only payments for the requested doctors are kept. The spec and payer come from the first
    // kept payment, so they stay null when none is kept while the month is still marked paid.
    final Set<String> wantedIds = payments.stream()
        .map(DoctorMonthlyPayoutEntity::getDoctorId)
        .filter(doctorId -> doctorIds == null || doctorIds.contains(doctorId))
        .collect(Collectors.toCollection(LinkedHashSet::new));
    PayoutSpec spec = null;
    String paidBy = null;
    for (final DoctorMonthlyPayoutEntity payment : payments) {
      if (!wantedIds.contains(payment.getDoctorId())) {
        continue;
      }
      if (spec == null) {
        spec = PayoutSpecParser.parse(payment.getRateSpec());
        paidBy = payment.getPaidBy();
      }
      doctors.add(DoctorMonthEarning.builder()
          .doctorId(payment.getDoctorId())
          .identity(identities.get(payment.getDoctorId()))
          .approvedCount(payment.getApprovedCount().intValue())
          .videoCount(payment.getVideoCount().intValue())
          .rejectedCount(payment.getRejectedCount() == null ? 0 : payment.getRejectedCount().intValue())
          .payout(payment.getPayout())
          .hours(hoursOrEmpty(HourDetailCodec.decode(payment.getHourDetail())))
          .build());
    }
    return VendorMonth.builder()
        .vendorId(vendorId)
        .vendorName(vendorNames.getOrDefault(vendorId, vendorId))
        .yearMonthKey(monthKey)
        .paid(true)
        .paidBy(paidBy)
        .spec(spec)
        .doctors(doctors)
        .build();
  }

  /** An unpaid month priced from its rows at the rate in effect for the month, with the given rejected counts. */
  private VendorMonth fromSource(
      final String vendorId,
      final String monthKey,
      final Map<String, String> vendorNames,
      final List<EarningHourRow> rows,
      final Map<String, DoctorIdentity> identities,
      final Map<String, Integer> rejected) throws UserInputException {
    // Unpaid months are priced at the rate resolved for that vendor and month, not at a frozen
    // payout rate.
    final PayoutSpec spec = payoutRateResolver.historySpec(vendorId, monthKey);
    final Map<String, List<EarningHourRow>> byDoctor = groupByDoctor(rows);
    final List<DoctorMonthEarning> doctors = new ArrayList<>(byDoctor.size());
    for (final Map.Entry<String, List<EarningHourRow>> doctor : byDoctor.entrySet()) {
      final List<EarningHour> hours = toHours(doctor.getValue());
      doctors.add(DoctorMonthEarning.builder()
          .doctorId(doctor.getKey())
          .identity(identities.get(doctor.getKey()))
          .approvedCount(PayoutCalculator.approvedOf(hours))
          .videoCount(PayoutCalculator.videoOf(hours))
          .rejectedCount(rejectedOf(rejected, doctor.getKey()))
          .payout(PayoutCalculator.priceHours(hours, spec))
          .hours(hours)
          .build());
    }
    // A doctor with rejected counts but no hours still gets a row, with zero approved and video
    // counts, priced from an empty hour list.
    for (final Map.Entry<String, Integer> who : rejected.entrySet()) {
      if (byDoctor.containsKey(who.getKey())) {
        continue;
      }
      doctors.add(DoctorMonthEarning.builder()
          .doctorId(who.getKey())
          .identity(identities.get(who.getKey()))
          .approvedCount(0)
          .videoCount(0)
          .rejectedCount(who.getValue().intValue())
          .payout(PayoutCalculator.priceHours(Collections.emptyList(), spec))
          .hours(Collections.emptyList())
          .build());
    }
    return VendorMonth.builder()
        .vendorId(vendorId)
        .vendorName(vendorNames.getOrDefault(vendorId, vendorId))
        .yearMonthKey(monthKey)
        .paid(false)
        .spec(spec)
        .doctors(doctors)
        .build();
  }

  private int rejectedOf(final Map<String, Integer> rejected, final String doctorId) {
    final Integer count = rejected.get(doctorId);
    // A doctor missing from the rejected map counts 0.
    return count == null ? 0 : count.intValue();
  }

  private Map<String, List<EarningHourRow>> groupByDoctor(final List<EarningHourRow> rows) {
    return rows.stream().collect(Collectors.groupingBy(EarningHourRow::getDoctorId, LinkedHashMap::new, Collectors.toList()));
  }

  private List<EarningHour> toHours(final List<EarningHourRow> rows) {
    return rows.stream().map(HourDetailCodec::toHour).collect(Collectors.toList());
  }

  private List<EarningHour> hoursOrEmpty(final List<EarningHour> hours) {
    return hours == null ? Collections.emptyList() : hours;
  }

  private Map<String, String> vendorNames() {
    return StreamSupport.stream(vendorRepository.findAll().spliterator(), false)
        .collect(Collectors.toMap(VendorEntity::getId, vendor -> StringUtils.defaultIfBlank(vendor.getName(), vendor.getId()), (first, second) -> first));
  }

  /** Whether a month row is worth showing at all — it is paid or has doctors. */
  public boolean hasWork(final VendorMonth month) {
    // && binds tighter than ||, so this reads as paid, or doctors non-null and non-empty. The "not
    // counted yet" and unreadable markers are unpaid with no doctors, so withWork drops them; take
    // notCountedNames and unreadableNames from the list before filtering it.
    return month.isPaid() || month.getDoctors() != null && !month.getDoctors().isEmpty();
  }

  /** Keeps only the months that have work. */
  public List<VendorMonth> withWork(final List<VendorMonth> months) {
    return months.stream().filter(this::hasWork).collect(Collectors.toList());
  }

  /**
   * The earliest day any month in the scope is counted through — the month being only as
   * complete as its least-counted vendor. Null when the scope holds no counted month.
   */
  public String earliestCountedThrough(final List<VendorMonth> months) {
    return months.stream()
        .map(VendorMonth::getCountedThrough)
        .filter(Objects::nonNull)
        .min(Comparator.naturalOrder())
        .orElse(null);
  }

  /** The vendors among {@code months} marked NOT counted, joined for display — null when there are none. */
  public String notCountedNames(final List<VendorMonth> months) {
    final String names = months.stream().filter(VendorMonth::isNotCounted).map(VendorMonth::getVendorName).collect(Collectors.joining(", "));
    return names.isEmpty() ? null : names;
  }

  /**
   * The vendors among {@code months} whose stored month could not be read in time, joined for
   * display — null when there are none.
   */
  public String unreadableNames(final List<VendorMonth> months) {
    final String names = months.stream().filter(VendorMonth::isUnreadable).map(VendorMonth::getVendorName).collect(Collectors.joining(", "));
    return names.isEmpty() ? null : names;
  }

  /**
   * The doctor's identity key across vendors — onboarding id when known, doctor id otherwise,
   * so a doctor counts once however many vendors carry rows for them.
   */
  public String personKey(final DoctorMonthEarning doctor) {
    final String onboardingId = doctor.getIdentity() == null ? null : doctor.getIdentity().getOnboardingId();
    // The "O:" and "D:" prefixes keep an onboarding id from matching an equal doctor id.
    return StringUtils.isNotBlank(onboardingId) ? "O:" + onboardingId : "D:" + doctor.getDoctorId();
  }

}
