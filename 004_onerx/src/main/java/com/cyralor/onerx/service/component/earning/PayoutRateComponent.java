package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.PayoutRateCard;
import com.cyralor.onerx.model.earning.PayoutRateRow;
import com.cyralor.onerx.model.earning.PayoutRateSaveRequest;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.earning.payout.PayoutRateResolver;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpec;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpecParser;
import com.cyralor.onerx.service.constant.RateSaveMode;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.entity.earning.VendorPayoutRateEntity;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.EarningSourceSqlRepository;
import com.cyralor.onerx.service.repository.earning.VendorPayoutRateRepository;
import com.cyralor.onerx.service.util.EarningMonth;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.PessimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Server side of the "Payout rate" screen: it shows every vendor's payout
 * rates, adds, fixes and removes them, and builds the per-card data — the
 * in-force summary and whether the vendor has approved work without a rate.
 *
 * <p>What makes a rate saveable is {@link PayoutRateRules}.
 *
 * <p>Every write locks the vendor through {@link PayoutRateResolver} before
 * reading its rates.
 *
 * @see PayoutRateRules
 * @see PayoutRateResolver
 */
@Component(PayoutRateComponent.BEAN_NAME)
public class PayoutRateComponent extends UserContext {

    /** The Spring bean name. */
    public static final String BEAN_NAME = "payoutRateComponent";

    private static final Logger log = LogManager.getLogger(PayoutRateComponent.class);

    private static final int COLUMN_LENGTH = 255;

    /** Creation times below this are taken as epoch seconds rather than millis. */
    private static final long SECONDS_NOT_MILLIS_BELOW = 100000000000L;

    @Resource(name = "vendorPayoutRateRepository")
    private VendorPayoutRateRepository vendorPayoutRateRepository;

    @Resource(name = "earningSourceSqlRepository")
    private EarningSourceSqlRepository earningSourceSqlRepository;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Resource(name = "payoutRateResolver")
    private PayoutRateResolver payoutRateResolver;

    @Resource(name = PayoutRateRules.BEAN_NAME)
    private PayoutRateRules payoutRateRules;

    @Transactional(rollbackFor = Exception.class, readOnly = true)
    public List<PayoutRateCard> rateCards() throws UserInputException {
        // All month keys here come from the India Standard Time (IST) calendar, so "this month"
        // turns at IST midnight whatever the server's zone is.
        final LocalDate today = LocalDate.now(DateTimeUtility.IST);
        final String thisMonth = EarningMonth.keyOf(today);

        // "Is blocking" is about work approved last month, so count from the
        // first day of it.
        final String lastMonth = EarningMonth.keyOf(YearMonth.from(today).minusMonths(1));
        // In March, for example, lastMonth is February's key and since is the millis at IST
        // midnight starting February 1st.
        final long since = DateTimeUtility.istStartOfDayMillis(YearMonth.from(today).minusMonths(1).atDay(1));

        final List<PayoutRateCard> cards = new ArrayList<>();

        // Both lookups below are one query each for all vendors, not one per vendor.
        final Map<String, List<VendorPayoutRateEntity>> historyByVendor = allHistories();
        final Map<String, Set<String>> paidByVendor = payoutRateRules.paidMonthsByVendor();

        for (VendorEntity vendor : vendorRepository.findAll()) {
            // A vendor with no rate gets an empty history, which the steps below need instead of
            // null.
            final List<VendorPayoutRateEntity> history = historyByVendor.containsKey(vendor.getId())
                ? historyByVendor.get(vendor.getId()) : Collections.emptyList();

            // Null when no rate covers this month; the card then has no current description.
            final VendorPayoutRateEntity current = payoutRateResolver.inForce(history, thisMonth);

            cards.add(PayoutRateCard.builder()
                .vendorId(vendor.getId())
                .vendorName(vendor.getName())
                .monthsAhead(PayoutRateRules.MONTHS_AHEAD)
                .currentDescription(current == null ? null : describe(current.getRateSpec()))
                .history(toRows(history))
                .suggestedFromMonth(history.isEmpty() ? creationMonthOf(vendor) : null)
                .paidMonths(paidByVendor.containsKey(vendor.getId())
                    ? new ArrayList<>(paidByVendor.get(vendor.getId())) : Collections.emptyList())
                .earningWithoutRate(isBlocking(vendor.getId(), history, lastMonth, since))
                .active(vendor.isActive())
                .build());
        }

        // Active vendors first, then by name ignoring case.
        cards.sort(Comparator.comparing((PayoutRateCard card) -> !card.isActive())
            .thenComparing(PayoutRateCard::getVendorName, String.CASE_INSENSITIVE_ORDER));

        return cards;
    }

    /**
     * Every vendor's full rate history in one round trip, grouped by vendor,
     * newest first within each vendor.
     */
    private Map<String, List<VendorPayoutRateEntity>> allHistories() {
        // The query's order keeps each vendor's list newest first; the grouping keeps that order,
        // and inForce is also given a newest-first list by cardFor.
        return vendorPayoutRateRepository
            .findAllByOrderByVendorIdAscEffectiveFromMonthDesc()
            .stream()
            .collect(Collectors.groupingBy(
                VendorPayoutRateEntity::getVendorId, LinkedHashMap::new, Collectors.toList()));
    }

    /** The month the vendor registered in, suggested as the first rate's from-month. */
    private String creationMonthOf(final VendorEntity vendor) {
        final LocalDate today = LocalDate.now(DateTimeUtility.IST);
        final long created = vendor.getCreatedTimeMillis();
        // Zero or negative creation time means unknown, so this month is suggested.
        if (created <= 0) {
            return EarningMonth.keyOf(today);
        }
        // The creation time may be in epoch seconds or millis; accept either.
        final long millis = created < SECONDS_NOT_MILLIS_BELOW ? created * 1000L : created;
        // As millis, the cutoff is about three years after the epoch, so real millis values are
        // above it; 1,600,000,000 is below it and is read as seconds, times 1000.
        final LocalDate date = Instant.ofEpochMilli(millis).atZone(DateTimeUtility.IST).toLocalDate();
        // A creation date in the future falls back to today.
        return EarningMonth.keyOf(date.isAfter(today) ? today : date);
    }

    /**
     * Has anything of theirs been approved since the start of last month, with
     * no rate that covers last month?
     */
    private boolean isBlocking(final String vendorId, final List<VendorPayoutRateEntity> history,
                               final String lastMonth, final long since) {
        // A rate covering last month settles it, and the earnings query is skipped.
        if (payoutRateResolver.inForce(history, lastMonth) != null) {
            return false;
        }
        return earningSourceSqlRepository.hasApprovedSince(vendorId, since);
    }

    /**
     * Refuses what would not fit in the column, with a message the operator
     * can act on.
     */
    private void requireFits(final String what, final String value) throws UserInputException {
        // Null passes. Length counts Java chars, not bytes.
        if (value != null && value.length() > COLUMN_LENGTH) {
            throw new UserInputException(what + " is too long (" + value.length()
                + " of " + COLUMN_LENGTH + " characters).");
        }
    }

    /**
     * Adds a rate for one vendor, or fixes the one that starts at the given
     * month, depending on the request's mode.
     *
     * <p>The month is parsed as {@code YYYY-MM} and stored as that. The rate
     * spec is parsed, checked and stored in its normalised form.
     *
     * <p>The vendor is locked before anything is read. A concurrent insert
     * that still collides is reported to the operator.
     */
    @Transactional(rollbackFor = Exception.class)
    public PayoutRateCard saveRate(final PayoutRateSaveRequest request) throws UserInputException, ForbiddenAccessException {
        if (request == null || StringUtils.isBlank(request.getVendorId())) {
            throw new UserInputException("Vendor is required");
        }

        // Locked before the existence check, the existing-rate lookup and the month rules, so they
        // all run with the lock held.
        payoutRateResolver.lockVendor(request.getVendorId());

        if (!vendorRepository.existsById(request.getVendorId())) {
            throw new UserInputException("No such vendor: " + request.getVendorId());
        }
        // Checked after the lock, so a vendorId too long for the column still fails the existence
        // check first.
        requireFits("vendorId", request.getVendorId());
        requireFits("note", request.getNote());

        final RateSaveMode mode = RateSaveMode.of(request.getMode());
        // Parsing and re-keying gives the stored month one form, so the lookup and the uniqueness
        // clash below compare like with like.
        final String month = EarningMonth.keyOf(EarningMonth.parse(request.getEffectiveFromMonth()));

        // Parse and check the spec before anything is written; store its
        // normalised form.
        final PayoutSpec spec = PayoutSpecParser.parse(request.getRateSpec());
        payoutRateRules.requireAmountsAreSane(spec);
        // The length limit applies to this normalised string, not to what the operator typed.
        final String stored = spec.toSpecString();
        requireFits("rateSpec", stored);

        // A correction needs a rate starting at this month; a change must not
        // have one.
        final VendorPayoutRateEntity existing =
            vendorPayoutRateRepository.findByVendorIdAndEffectiveFromMonth(request.getVendorId(), month);

        // From here on a CORRECT save has a non-null existing row, which the update branch relies
        // on.
        if (RateSaveMode.CORRECT == mode && existing == null) {
            throw new UserInputException("No rate starts " + month + ", so there is nothing to fix there. Add a new rate instead.");
        }
        if (RateSaveMode.CHANGE == mode && existing != null) {
            throw new UserInputException("A rate already starts " + month + ". Fix that one instead of adding another.");
        }

        // Runs after the mode checks, so "nothing to fix" or "already starts" is reported before
        // any month rule.
        requireMonthCanTakeARate(request.getVendorId(), month, mode, request.getNote());

        final String actor = getUserId();
        final long now = System.currentTimeMillis();

        if (RateSaveMode.CORRECT == mode) {
            existing.setRateSpec(stored);
            existing.setNote(request.getNote());
            existing.setUpdateBy(actor);
            existing.setUpdateTimeMillis(now);
            vendorPayoutRateRepository.save(existing);
        } else {
            // The lock still leaves room for a clash on insert; the exception thrown here also
            // rolls the transaction back.
            try {
                vendorPayoutRateRepository.save(VendorPayoutRateEntity.builder()
                    .vendorId(request.getVendorId())
                    .effectiveFromMonth(month)
                    .rateSpec(stored)
                    .note(request.getNote())
                    .createBy(actor)
                    .createTimeMillis(now)
                    .build());
            } catch (DataIntegrityViolationException | PessimisticLockingFailureException e) {
                log.warn("Payout rate saved concurrently. (vendorId={}, month={})",
                    request.getVendorId(), month, e);
                throw new UserInputException("Someone else just saved a rate for this vendor. Reopen Payout rate to see it.");
            }
        }
        log.info("Payout rate saved. (vendorId={}, month={}, mode={}, spec={})",
            request.getVendorId(), month, mode, stored);
        // This card carries only id, months ahead, current description and history; name, paid
        // months, active and the blocking flag stay unset.
        return cardFor(request.getVendorId());
    }

    /**
     * Checks that the month may take a rate, via
     * {@link PayoutRateRules#requireMonthCanStartARate}, and that a correction
     * gives a reason.
     */
    private void requireMonthCanTakeARate(final String vendorId, final String month,
                                          final RateSaveMode mode, final String note) throws UserInputException {
        payoutRateRules.requireMonthCanStartARate(vendorId, month, mode);

        // A correction has to say what it is correcting.
        if (RateSaveMode.CORRECT == mode && StringUtils.isBlank(note)) {
            throw new UserInputException("A reason is required when fixing a rate that is already set.");
        }
    }

    /**
     * Removes the rate that starts at {@code yearMonth}, under the same month
     * rules as a correction.
     *
     * <p>The vendor is locked, then the checks run, then the delete, all in the
     * same transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public PayoutRateCard deleteRate(final String vendorId, final String yearMonth)
            throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(vendorId)) {
            throw new UserInputException("Vendor is required");
        }
        // Parsed before the lock, so bad input fails without locking the vendor.
        final String month = EarningMonth.keyOf(EarningMonth.parse(yearMonth));

        payoutRateResolver.lockVendor(vendorId);

        final VendorPayoutRateEntity existing =
            vendorPayoutRateRepository.findByVendorIdAndEffectiveFromMonth(vendorId, month);
        if (existing == null) {
            throw new UserInputException("No rate starts " + month + ", so there is nothing to remove.");
        }

        // Removing a rate is held to the same month rules as fixing it.
        payoutRateRules.requireMonthCanStartARate(vendorId, month, RateSaveMode.CORRECT);

        vendorPayoutRateRepository.deleteByVendorIdAndEffectiveFromMonth(vendorId, month);
        log.info("Payout rate removed. (vendorId={}, month={}, spec={}, by={})",
            vendorId, month, existing.getRateSpec(), getUserId());
        return cardFor(vendorId);
    }

    /**
     * Same in-force rule as rateCards, for one vendor, on its newest-first history.
     */
    private PayoutRateCard cardFor(final String vendorId) throws UserInputException {
        final List<VendorPayoutRateEntity> history =
            vendorPayoutRateRepository.findByVendorIdOrderByEffectiveFromMonthDesc(vendorId);
        final VendorPayoutRateEntity current = payoutRateResolver.inForce(
            history, EarningMonth.keyOf(LocalDate.now(DateTimeUtility.IST)));
        return PayoutRateCard.builder()
            .vendorId(vendorId)
            .monthsAhead(PayoutRateRules.MONTHS_AHEAD)
            .currentDescription(current == null ? null : describe(current.getRateSpec()))
            .history(toRows(history))
            .build();
    }

    /**
     * Every stored spec is parsed again to describe it; one that no longer parses throws and fails
     * the whole listing.
     */
    private List<PayoutRateRow> toRows(final List<VendorPayoutRateEntity> history) throws UserInputException {
        final List<PayoutRateRow> rows = new ArrayList<>(history.size());
        for (VendorPayoutRateEntity rate : history) {
            rows.add(PayoutRateRow.builder()
                .effectiveFromMonth(rate.getEffectiveFromMonth())
                .rateSpec(rate.getRateSpec())
                .description(describe(rate.getRateSpec()))
                .note(rate.getNote())
                .build());
        }
        return rows;
    }

    /**
     * The rule in plain words, shown on the screen beside the notation. Built
     * from the parsed value.
     *
     * @return the sentence
     *
     * @throws UserInputException when the stored spec does not parse
     */
    private String describe(final String spec) throws UserInputException {
        return PayoutSpecParser.parse(spec).describe();
    }
}
