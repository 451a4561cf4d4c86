/*
 * Decides whether a month can be paid, marks one vendor's month paid, and undoes such a payment,
 * working from per-vendor month figures and two tables: payout rows and their history. statusOf
 * folds the VendorMonth results from EarningMonthReader into one MonthStatus, and
 * applyBlockedReason picks the first reason that blocks payment. markPaid checks its inputs and
 * counts the month through EarningRollupComponent before anything is written. It then runs
 * writePayment in its own transaction, which rechecks under the rate resolver's lock and saves
 * payout and history rows together. A vendor month counts as paid while payout rows exist for it;
 * unmarkPaid closes the history and deletes those rows.
 */
package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.DoctorMonthEarning;
import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.EarningMonthFile;
import com.cyralor.onerx.model.earning.MarkPaidResult;
import com.cyralor.onerx.model.earning.MonthPaidState;
import com.cyralor.onerx.model.earning.MonthStatus;
import com.cyralor.onerx.model.earning.VendorMonth;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.earning.payout.PayoutCalculator;
import com.cyralor.onerx.service.component.earning.payout.PayoutRateResolver;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpec;
import com.cyralor.onerx.service.entity.earning.DoctorMonthlyPayoutEntity;
import com.cyralor.onerx.service.entity.earning.DoctorMonthlyPayoutHistoryEntity;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutHistoryRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.repository.earning.EarningSourceSqlRepository;
import com.cyralor.onerx.service.util.EarningMonth;
import com.cyralor.onerx.service.util.HourDetailCodec;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.PessimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Marks vendor months paid and undoes those payments. Each vendor is paid on its own, with
 * its own rate and its own paid flag, so one vendor can be paid while another in the same
 * month is still open, and one vendor's payment can be undone without touching the others.
 */
@Component(DoctorEarningPayoutComponent.BEAN_NAME)
public class DoctorEarningPayoutComponent extends UserContext {
    private static final Logger log = LogManager.getLogger(DoctorEarningPayoutComponent.class);

    public static final String BEAN_NAME = "doctorEarningPayoutComponent";

    /**
     * Supplies the filters and summaries statusOf reads: vendors with work, unreadable and
     * uncounted vendor names, the person key that merges doctors, and the earliest counted-through
     * point.
     */
    @Resource(name = "earningMonthReader")
    private EarningMonthReader earningMonthReader;

    /**
     * Number of months monthsPaidIn reports, ending with the current IST month, so 3 gives the two
     * previous months plus this one.
     */
    private static final int MONTHS_ON_THE_STRIP = 3;

    /** Wait, in seconds, handed to the month count run at pay time. */
    static final int PAY_WAIT_SECONDS = 15;

    /** The reason shown when open months cannot be counted because the store is off. */
    static final String STORE_OFF = "Saving daily counts is switched off (earning.s3.enabled=false), so open months cannot be shown or paid. Paid months still show.";

    /**
     * Used only by unmarkPaid, whose returned count comes from its deletePaidRows call.
     */
    @Resource(name = "earningSourceSqlRepository")
    private EarningSourceSqlRepository earningSourceSqlRepository;

    /**
     * Payout rows keyed by vendor and month; their presence is what makes a vendor month paid for
     * markPaid, unmarkPaid and monthsPaidIn.
     */
    @Resource(name = "doctorMonthlyPayoutRepository")
    private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

    /**
     * History rows copy each payout row; a row with no undone time is still standing, and
     * unmarkPaid closes it.
     */
    @Resource(name = "doctorMonthlyPayoutHistoryRepository")
    private DoctorMonthlyPayoutHistoryRepository doctorMonthlyPayoutHistoryRepository;

    /**
     * historySpec is a cheap check before counting; lockAndResolve is the binding one, called
     * inside the payment transaction.
     */
    @Resource(name = "payoutRateResolver")
    private PayoutRateResolver payoutRateResolver;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    /**
     * isEnabled gates open months in statusOf and markPaid; hoursByDoctor turns a counted month
     * file into per-doctor hours.
     */
    @Resource(name = "earningMonthStore")
    private EarningMonthStore earningMonthStore;

    /**
     * Drives the TransactionTemplate in markPaid, so only the writes are transactional and the
     * long month count runs outside any transaction.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Resource(name = "earningRollupComponent")
    private EarningRollupComponent earningRollupComponent;

    /**
     * The paid state of one month across its vendors, plus whether the month can be paid
     * now and, if not, why. A month is paid only when every vendor with work is paid and
     * every vendor could be read and counted.
     */
    public MonthStatus statusOf(final String month, final List<VendorMonth> loaded) throws UserInputException {
        // Only vendors with work are folded, while the unreadable and uncounted names are taken
        // from the full loaded list, so a vendor without work can still block the month.
        final List<VendorMonth> vendors = earningMonthReader.withWork(loaded);
        final String unreadableVendors = earningMonthReader.unreadableNames(loaded);
        final String unresolvedVendors = earningMonthReader.notCountedNames(loaded);
        // A set keyed by personKey, so a doctor who worked for several vendors is counted once in
        // the doctors total.
        final Set<String> doctors = new LinkedHashSet<>();
        int approved = 0;
        int rejected = 0;
        BigDecimal payout = null;
        // Starts true only when at least one vendor has work, so a month with no work is never
        // reported paid.
        boolean paid = !vendors.isEmpty();
        String vendorMissingARate = null;
        String paidBy = null;
        for (final VendorMonth vendorMonth : vendors) {
            // One unpaid vendor makes the month unpaid for the rest of the loop; the loop still
            // runs on to total counts and money.
            paid = paid && vendorMonth.isPaid();
            // paidBy is taken from the first paid vendor in list order, even when later vendors
            // were paid by someone else.
            if (vendorMonth.isPaid() && paidBy == null) {
                paidBy = vendorMonth.getPaidBy();
            }
            // Only the first vendor without a spec is named in the blocked reason.
            if (vendorMonth.getSpec() == null && vendorMissingARate == null) {
                vendorMissingARate = vendorMonth.getVendorName();
            }
            for (final DoctorMonthEarning doctor : vendorMonth.getDoctors()) {
                doctors.add(earningMonthReader.personKey(doctor));
                approved += doctor.getApprovedCount();
                rejected += doctor.getRejectedCount();
                payout = PayoutCalculator.addOrNull(payout, doctor.getPayout());
            }
        }

        // The month is paid only when every vendor with work is paid and none was unreadable or
        // uncounted.
        final MonthStatus status = MonthStatus.builder()
                .yearMonthKey(month)
                .paid(paid && unreadableVendors == null && unresolvedVendors == null)
                .unreadableVendors(unreadableVendors)
                .paidBy(paidBy)
                .doctors(doctors.size())
                .vendors(vendors.size())
                .approvedCount(approved)
                .rejectedCount(rejected)
                .payout(payout)
                .countedThrough(earningMonthReader.earliestCountedThrough(vendors))
                .build();
        // An unreadable vendor outranks every other reason, and canMarkPaid is left unset so the
        // month cannot be paid from incomplete figures.
        if (unreadableVendors != null) {
            status.setBlockedReason("Stored month could not be read for " + unreadableVendors + ", so these figures are incomplete. Search again in a few minutes.");
            return status;
        }

        // A paid month still shows with the store off; an open one cannot be counted.
        if (!status.isPaid() && !earningMonthStore.isEnabled()) {
            status.setBlockedReason(STORE_OFF);
            return status;
        }

        // The no-work reason applies only when no vendor has work and every vendor was counted; an
        // uncounted vendor sends the month on to the finished and rate checks.
        applyBlockedReason(status, vendors.isEmpty() && unresolvedVendors == null, vendorMissingARate);
        return status;
    }

    /**
     * How many vendors are paid in each of the last three months.
     */
    public List<MonthPaidState> monthsPaidIn() {
        // The current month is taken in IST, the same zone hasFinished uses.
        final YearMonth thisMonth = YearMonth.from(LocalDate.now(DateTimeUtility.IST));
        // All paid vendor months come from one query instead of one query per month.
        final Map<String, Set<String>> paid = paidVendorsByMonth();

        final List<MonthPaidState> strip = new ArrayList<>();
        for (final YearMonth month : EarningMonth.monthsEndingWith(thisMonth, MONTHS_ON_THE_STRIP)) {
            final String key = EarningMonth.keyOf(month);
            // A month with no paid vendor has no map entry and is reported as 0.
            final Set<String> vendors = paid.get(key);
            strip.add(MonthPaidState.builder()
                    .yearMonthKey(key)
                    .vendorsPaid(vendors == null ? 0 : vendors.size())
                    .build());
        }
        return strip;
    }

    /** Paid vendor ids per month key, from one query (column 0 is the vendor, 1 the month). */
    private Map<String, Set<String>> paidVendorsByMonth() {
        // Vendors are kept in a LinkedHashSet, so a vendor appearing twice for a month is counted
        // once; both columns are turned into strings with String.valueOf.
        return doctorMonthlyPayoutRepository.findPaidVendorMonths().stream()
                .collect(Collectors.groupingBy(
                        r -> String.valueOf(r[1]),
                        LinkedHashMap::new,
                        Collectors.mapping(r -> String.valueOf(r[0]), Collectors.toCollection(LinkedHashSet::new))));
    }

    /** Sets why an unpaid month cannot be paid yet, or marks it payable when nothing blocks it. */
    private void applyBlockedReason(final MonthStatus status, final boolean noWork, final String vendorMissingARate)
            throws UserInputException {
        // A paid month gets no blocked reason and canMarkPaid stays false.
        if (status.isPaid()) {
            return;
        }
        if (noWork) {
            status.setBlockedReason("Nobody approved or rejected anything in this month");
            return;
        }
        // Checked before the rate, so an unfinished month reports that it is unfinished even when
        // a rate is missing too.
        if (!hasFinished(status.getYearMonthKey())) {
            status.setBlockedReason("The month has not finished yet");
            return;
        }
        if (vendorMissingARate != null) {
            status.setBlockedReason(vendorMissingARate + " has no payout rate for this month. Set one from Payout rate, or that vendor's work cannot be priced.");
            return;
        }
        // Reached only when the month is unpaid, has work, has finished and every vendor with work
        // has a rate.
        status.setCanMarkPaid(true);
    }

    /**
     * Counts one vendor's month once more and marks it paid as one unit. Other vendors of the
     * same month are left as they are.
     */
    public MarkPaidResult markPaid(final String yearMonthKey, final String vendorId) throws UserInputException, ForbiddenAccessException {
        // The key is parsed and rebuilt, so every lookup and message below uses the same key form
        // whatever the caller sent.
        final String month = EarningMonth.keyOf(EarningMonth.parse(yearMonthKey));
        if (StringUtils.isBlank(vendorId)) {
            throw new UserInputException("Vendor is required");
        }
        // An unknown vendor is refused here, before the name lookup and the costly month count.
        if (!vendorRepository.existsById(vendorId)) {
            throw new UserInputException("No such vendor: " + vendorId);
        }
        if (!hasFinished(month)) {
            throw new UserInputException(month + " has not finished yet.");
        }

        final String vendorName = vendorNameOf(vendorId);
        // A quick refusal outside the transaction; writePayment checks again under the lock
        // because another payment can land between the two.
        if (!doctorMonthlyPayoutRepository.findByVendorIdAndYearMonthKey(vendorId, month).isEmpty()) {
            throw new UserInputException(vendorName + " is already paid for " + month + ". Undo that payment to pay it again.");
        }

        // A vendor with no rate cannot be priced; it stays open until one is set.
        if (payoutRateResolver.historySpec(vendorId, month) == null) {
            // noRate builds the exception; this early check only spares a count, and writePayment
            // resolves the rate again under the lock.
            throw noRate(vendorName, month);
        }
        if (!earningMonthStore.isEnabled()) {
            throw new UserInputException(STORE_OFF);
        }

        // The month is counted now, before any write, so a failed count pays nothing.
        final EarningMonthFile frozen;
        // The count runs before the transaction opens, so a slow or failing count leaves no rows
        // written and holds no write transaction open.
        try {
            frozen = earningRollupComponent.countMonth(vendorId, EarningMonth.parse(month), PAY_WAIT_SECONDS);
        } catch (final SystemException counting) {
            log.error("Stored month unavailable at pay time. (vendorId={}, month={})", vendorId, month, counting);
            throw new UserInputException(vendorName + "'s stored month for " + month + " could not be read or written, so nothing has been paid. Try again in a few minutes.");
        } catch (final PersistenceException | DataAccessException dbFailure) {
            log.error("Counting the month to pay took too long. (vendorId={}, month={})", vendorId, month, dbFailure);
            throw new UserInputException("Counting " + vendorName + "'s " + month + " from the prescriptions took too long, so nothing has been paid. Try again later, and if it keeps happening ask for the earning index to be checked.");
        }

        // A null month file is treated as an empty month and ends in the nothing-to-pay refusal
        // below.
        final Map<String, List<EarningHour>> rows =
                frozen == null ? Collections.emptyMap() : earningMonthStore.hoursByDoctor(frozen);
        final Map<String, Integer> rejectedRows =
                frozen == null ? Collections.emptyMap() : frozen.getRejected();
        // A month with rejections only still pays, because each doctor with rejections gets a row.
        if (rows.isEmpty() && rejectedRows.isEmpty()) {
            throw new UserInputException(vendorName + " has nothing to pay for " + month + ": no approvals and no rejections.");
        }

        // A refusal inside the transaction rolls it back and is handed out as a value,
        // then thrown here.
        final Object outcome = new TransactionTemplate(transactionManager).execute(status -> {
            // The callback cannot throw checked exceptions, so a refusal is caught, the
            // transaction is marked rollback-only and the exception is returned for markPaid to
            // rethrow.
            try {
                return writePayment(vendorId, month, vendorName, rows, rejectedRows);
            } catch (UserInputException | ForbiddenAccessException refused) {
                status.setRollbackOnly();
                return refused;
            }
        });
        // The outcome is either a refusal from the callback or the MarkPaidResult, and refusals
        // are rethrown with their own type.
        if (outcome instanceof UserInputException) {
            throw (UserInputException) outcome;
        }
        if (outcome instanceof ForbiddenAccessException) {
            throw (ForbiddenAccessException) outcome;
        }
        return (MarkPaidResult) outcome;
    }

    /**
     * Runs only inside the transaction markPaid opens; any exception thrown here after rows are
     * saved is rolled back by that transaction.
     */
    private MarkPaidResult writePayment(final String vendorId, final String month, final String vendorName,
            final Map<String, List<EarningHour>> rows, final Map<String, Integer> rejectedRows)
            throws UserInputException, ForbiddenAccessException {
        // Resolve the rate under a lock, then check again that nobody paid meanwhile.
        final PayoutSpec spec = payoutRateResolver.lockAndResolve(vendorId, month);
        if (spec == null) {
            throw noRate(vendorName, month);
        }
        // The recheck after locking catches a payment written after markPaid's first check.
        if (!doctorMonthlyPayoutRepository.findByVendorIdAndYearMonthKeyOrderByIdAsc(vendorId, month).isEmpty()) {
            throw new UserInputException(vendorName + " was just paid by someone else. Search the month again to see it.");
        }

        // One payer and one timestamp for every row, so the rows of one payment share paidBy and
        // paidTimeMillis.
        final String paidBy = getUserId();
        final long paidTime = System.currentTimeMillis();
        final List<DoctorMonthlyPayoutEntity> payout = new ArrayList<>();
        // Each doctor's hours are priced with the spec resolved above.
        int approved = 0;
        BigDecimal total = null;
        for (final Map.Entry<String, List<EarningHour>> entry : rows.entrySet()) {
            // rejectedRows.get returns null for a doctor with hours but no rejections, so that
            // row's rejected count is null.
            payout.add(payoutRow(vendorId, entry.getKey(), month, entry.getValue(),
                    rejectedRows.get(entry.getKey()), spec, paidBy, paidTime));
        }
        // A doctor with rejections and no hours still gets a row.
        for (final Map.Entry<String, Integer> entry : rejectedRows.entrySet()) {
            if (!rows.containsKey(entry.getKey())) {
                payout.add(payoutRow(vendorId, entry.getKey(), month, Collections.emptyList(),
                        entry.getValue(), spec, paidBy, paidTime));
            }
        }
        // Totals come from the built rows, so the result matches what is stored; doctor A with 10
        // approved hours and doctor B with only 3 rejections give two rows and 10 approved.
        for (final DoctorMonthlyPayoutEntity row : payout) {
            approved += row.getApprovedCount();
            total = PayoutCalculator.addOrNull(total, row.getPayout());
        }

        // The same rows go to the history table.
        try {
            // Payout and history rows are saved in the same transaction, and the history rows are
            // left open by passing null undone fields.
            doctorMonthlyPayoutRepository.saveAll(payout);
            doctorMonthlyPayoutHistoryRepository.saveAll(historyOf(payout, null, null));
        } catch (final DataIntegrityViolationException | PessimisticLockingFailureException taken) {
            log.warn("Vendor was paid concurrently. (month={}, vendorId={})", month, vendorId, taken);
            throw new UserInputException(vendorName + " was just paid by someone else. Search the month again to see it.");
        }

        log.info("Vendor marked paid. (month={}, vendorId={}, payments={})", month, vendorId, payout.size());
        // doctorsPaid counts rows, including rows for doctors with rejections only.
        return MarkPaidResult.builder()
                .yearMonthKey(month)
                .vendorName(vendorName)
                .doctorsPaid(payout.size())
                .approvedCount(approved)
                .payout(total)
                .build();
    }

    /**
     * Undoes a vendor's payment for a month. Its standing history rows are closed, or closed
     * copies of the payout rows are written when none stand, and then the paid rows are
     * deleted. Returns the number of rows removed.
     */
    @Transactional(rollbackFor = Exception.class)
    public long unmarkPaid(final String yearMonthKey, final String vendorId) throws UserInputException, ForbiddenAccessException {
        // Normalised the same way as in markPaid, so the same key form is looked up.
        final String month = EarningMonth.keyOf(EarningMonth.parse(yearMonthKey));
        if (StringUtils.isBlank(vendorId)) {
            throw new UserInputException("Vendor is required");
        }
        // No payout rows means there is nothing to undo, and the call is refused before anything
        // is written.
        final List<DoctorMonthlyPayoutEntity> payout = doctorMonthlyPayoutRepository.findByVendorIdAndYearMonthKeyOrderByIdAsc(vendorId, month);
        if (payout.isEmpty()) {
            throw new UserInputException(vendorNameOf(vendorId) + " has not been marked paid for " + month + ".");
        }
        // Every closed row gets the same undoer and time, marking them as one undo.
        final String undoneBy = getUserId();
        final long undoneTime = System.currentTimeMillis();
        // Only standing history rows are fetched; rows closed by earlier undos stay as they are.
        final List<DoctorMonthlyPayoutHistoryEntity> history =
                doctorMonthlyPayoutHistoryRepository.findByVendorIdAndYearMonthKeyAndUndoneTimeMillisIsNullOrderByIdAsc(vendorId, month);
        final List<DoctorMonthlyPayoutHistoryEntity> closing;
        // When no standing history exists, closed copies are built from the payout rows, so every
        // undo leaves a history trail.
        if (history.isEmpty()) {
            closing = historyOf(payout, undoneBy, undoneTime);
        } else {
            history.forEach(row -> {
                row.setUndoneBy(undoneBy);
                row.setUndoneTimeMillis(undoneTime);
            });
            closing = history;
        }
        // History is closed before the paid rows are deleted, so the copies above can still be
        // built from the payout list; rollbackFor Exception undoes the closing if the delete
        // fails.
        doctorMonthlyPayoutHistoryRepository.saveAll(closing);
        // The count returned is the one deletePaidRows reports, not the size of the payout list.
        final long released = earningSourceSqlRepository.deletePaidRows(vendorId, month);
        log.info("Month unmarked. (month={}, history={}, rows={}, by={})", month, closing.size(), released, undoneBy);
        return released;
    }

    /** History rows copied from payout rows, used both when paying and when undoing. */
    private List<DoctorMonthlyPayoutHistoryEntity> historyOf(
            final List<DoctorMonthlyPayoutEntity> payout, final String undoneBy, final Long undoneTime) {
        // One history row per payout row, in payout order.
        final List<DoctorMonthlyPayoutHistoryEntity> history = new ArrayList<>(payout.size());
        for (final DoctorMonthlyPayoutEntity row : payout) {
            // Each field is copied as it stands; the undone fields come from the arguments, so
            // null gives a standing row and values give a closed one.
            history.add(DoctorMonthlyPayoutHistoryEntity.builder()
                    .vendorId(row.getVendorId())
                    .doctorId(row.getDoctorId())
                    .yearMonthKey(row.getYearMonthKey())
                    .approvedCount(row.getApprovedCount())
                    .videoCount(row.getVideoCount())
                    .rejectedCount(row.getRejectedCount())
                    .rateSpec(row.getRateSpec())
                    .payout(row.getPayout())
                    .hourDetail(row.getHourDetail())
                    .paidBy(row.getPaidBy())
                    .paidTimeMillis(row.getPaidTimeMillis())
                    .undoneBy(undoneBy)
                    .undoneTimeMillis(undoneTime)
                    .build());
        }
        return history;
    }

    /**
     * One doctor's payout row: the hour detail, its derived counts, the rejections, and the
     * money priced with the given spec.
     */
    private DoctorMonthlyPayoutEntity payoutRow(
            final String vendorId, final String doctorId, final String month,
            final List<EarningHour> hours, final Integer rejectedCount, final PayoutSpec spec,
            final String paidBy, final long paidTimeMillis) {
        // Approved and video counts are derived from the hours, so a doctor with rejections only
        // gets counts from an empty list, and rateSpec stores the spec used to price the row.
        return DoctorMonthlyPayoutEntity.builder()
                .vendorId(vendorId)
                .doctorId(doctorId)
                .yearMonthKey(month)
                .approvedCount(PayoutCalculator.approvedOf(hours))
                .videoCount(PayoutCalculator.videoOf(hours))
                .rejectedCount(rejectedCount)
                .rateSpec(spec.toSpecString())
                .payout(PayoutCalculator.priceHours(hours, spec))
                .hourDetail(HourDetailCodec.encode(hours))
                .paidBy(paidBy)
                .paidTimeMillis(paidTimeMillis)
                .build();
    }

    /**
     * Returned rather than thrown, so both the early check and the check inside the transaction
     * throw the same message.
     */
    private UserInputException noRate(final String vendorName, final String month) {
        return new UserInputException(vendorName + " has no payout rate for " + month + ". Set one before paying.");
    }

    private boolean hasFinished(final String month) throws UserInputException {
        // A month has finished when its last day is no later than yesterday in IST: in a month
        // ending on the 31st, on the 31st yesterday is the 30th, so it is not finished, and on the
        // 1st of the next month it is.
        return !EarningMonth.lastDay(month).isAfter(LocalDate.now(DateTimeUtility.IST).minusDays(1));
    }

    private String vendorNameOf(final String vendorId) {
        // Falls back to the vendor id, so messages still name the vendor when no record is found.
        return vendorRepository.findById(vendorId)
                .map(vendor -> vendor.getName())
                .orElse(vendorId);
    }
}
