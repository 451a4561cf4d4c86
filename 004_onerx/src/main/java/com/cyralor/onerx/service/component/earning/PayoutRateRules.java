package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.component.earning.payout.PayoutSpec;
import com.cyralor.onerx.service.constant.RateSaveMode;
import com.cyralor.onerx.service.entity.earning.VendorPayoutRateEntity;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.repository.earning.VendorPayoutRateRepository;
import com.cyralor.onerx.service.util.EarningMonth;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Which rates may be saved, and which months a saved rate may start at.
 *
 * <ul>
 *   <li>Amounts must be positive, at most {@link #MAX_RATE}, with at most two
 *       decimal places.</li>
 *   <li>A rate may start at most {@link #MONTHS_AHEAD} months past the current
 *       one.</li>
 *   <li>It may not cover a month that has already been paid before the next
 *       rate takes over.</li>
 *   <li>It may not start at a month that has already begun, unless it is the
 *       vendor's first rate.</li>
 * </ul>
 */
@Component(PayoutRateRules.BEAN_NAME)
public class PayoutRateRules {

    /** The Spring bean name. */
    public static final String BEAN_NAME = "payoutRateRules";

    /** How many months past the current month a rate may start. */
    public static final int MONTHS_AHEAD = 3;

    /**
     * Scale is taken after stripping trailing zeros, so 12.50 passes and 12.345 does not; 100000
     * strips to a negative scale and passes.
     */
    private static final int MAX_SCALE = 2;

    /**
     * Inclusive: exactly 100000 is accepted.
     */
    private static final BigDecimal MAX_RATE = new BigDecimal("100000");

    @Resource(name = "vendorPayoutRateRepository")
    private VendorPayoutRateRepository vendorPayoutRateRepository;

    @Resource(name = "doctorMonthlyPayoutRepository")
    private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

    /**
     * Every vendor's paid months, in one query.
     *
     * @return vendor id to its paid months, sorted; vendors with none are absent
     */
    public Map<String, Set<String>> paidMonthsByVendor() {
        // Each row is vendor id then month. The TreeSet sorts the months and drops repeats.
        return doctorMonthlyPayoutRepository.findPaidVendorMonths().stream()
            .collect(Collectors.groupingBy(
                row -> String.valueOf(row[0]),
                HashMap::new,
                Collectors.mapping(row -> String.valueOf(row[1]), Collectors.toCollection(TreeSet::new))));
    }

    /**
     * Checks every amount in the spec before anything is written.
     */
    public void requireAmountsAreSane(final PayoutSpec spec) throws UserInputException {
        for (Map.Entry<String, BigDecimal> amount : spec.amounts()) {
            requireAmount(amount.getKey(), amount.getValue());
        }
    }

    private void requireAmount(final String what, final BigDecimal rate) throws UserInputException {
        // Zero is refused along with negatives.
        if (rate.signum() <= 0) {
            throw new UserInputException(what + " must be more than zero, got " + rate + ".");
        }
        if (rate.compareTo(MAX_RATE) > 0) {
            throw new UserInputException(what + " can be at most " + MAX_RATE.toPlainString() + ", got " + rate + ".");
        }
        if (rate.stripTrailingZeros().scale() > MAX_SCALE) {
            throw new UserInputException(what + " can have at most two decimal places, got " + rate + ".");
        }
    }

    /**
     * Whether a vendor's rate may start at {@code month} under the given mode.
     * Throws with a message for the operator when it may not.
     */
    public void requireMonthCanStartARate(final String vendorId, final String month,
                                          final RateSaveMode mode) throws UserInputException {
        // In March, earliest is April and latest is June. Months are compared as YYYY-MM strings,
        // whose text order matches calendar order.
        final YearMonth now = YearMonth.from(LocalDate.now(DateTimeUtility.IST));
        final String earliest = EarningMonth.keyOf(now.plusMonths(1));
        final String latest = EarningMonth.keyOf(now.plusMonths(MONTHS_AHEAD));

        // The far-ahead check needs no query, so it runs first.
        if (month.compareTo(latest) > 0) {
            throw new UserInputException("A rate cannot start later than " + latest
                + ", so " + month + " is too far ahead.");
        }

        // Paid months between this month and the vendor's next rate are
        // settled by this rate and may not move.
        final VendorPayoutRateEntity next = vendorPayoutRateRepository
            .findFirstByVendorIdAndEffectiveFromMonthGreaterThanOrderByEffectiveFromMonthAsc(vendorId, month);
        // Applies in every mode, including a vendor's first rate and months not yet begun.
        final List<String> frozen = paidMonthsInSpan(vendorId, month, next);
        if (!frozen.isEmpty()) {
            throw new UserInputException(paidRefusal(frozen));
        }

        // A vendor's first rate may start at a month that has already begun.
        final boolean firstEver = RateSaveMode.CHANGE == mode && isFirstRateFor(vendorId);

        // Refuses the current month and earlier unless this is the first rate.
        if (month.compareTo(earliest) < 0 && !firstEver) {
            throw new UserInputException(startedRefusal(month, earliest));
        }
    }

    /** Whether the vendor has no rate yet. */
    private boolean isFirstRateFor(final String vendorId) {
        // Any rate at any month counts, not only one at the requested month.
        return vendorPayoutRateRepository.findByVendorIdOrderByEffectiveFromMonthDesc(vendorId).isEmpty();
    }

    /**
     * The vendor's paid months inside {@code [month, next.effectiveFromMonth)},
     * or from {@code month} onwards when there is no next rate.
     */
    private List<String> paidMonthsInSpan(final String vendorId, final String month,
                                          final VendorPayoutRateEntity next) {
        final String until = next == null ? null : next.getEffectiveFromMonth();
        // Half-open span: with month April and next rate July, a paid May blocks and a paid July
        // does not.
        return doctorMonthlyPayoutRepository.findPaidMonthsByVendorId(vendorId).stream()
            .filter(paid -> paid.compareTo(month) >= 0
                && (until == null || paid.compareTo(until) < 0))
            .collect(Collectors.toList());
    }

    /** For a month that has already begun. */
    private String startedRefusal(final String month, final String earliest) {
        return month + " has already begun, so its rate can no longer be changed. "
            + "A rate can start from " + earliest + " onwards.";
    }

    /** For months that have already been paid.
     * @param frozen the paid months inside the span */
    private String paidRefusal(final List<String> frozen) {
        // Picks singular or plural wording so one month reads "has ... it" and several read "have
        // ... them".
        final boolean one = frozen.size() == 1;
        return StringUtils.join(frozen, ", ") + (one ? " has" : " have") + " already been paid, so the rate covering "
            + (one ? "it" : "them") + " cannot be changed. "
            + "Add a rate starting at the first unpaid month instead, or undo the payment for that month first.";
    }
}
