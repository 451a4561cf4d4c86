package com.cyralor.onerx.service.component.earning.payout;

import com.cyralor.onerx.model.earning.EarningHour;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

/**
 * Prices batches of approvals and sums prices.
 */
public final class PayoutCalculator {

    /** Money is rounded to two decimals. */
    public static final int MONEY_SCALE = 2;

    private PayoutCalculator() {
    }

    /**
     * What a set of hours is owed under {@code spec}, or {@code null} when there is no
     * rate in force.
     *
     * <p>Each hour prices on its own: a slab is walked per hour, never across the whole
     * set of hours.</p>
     */
    public static BigDecimal priceHours(final Collection<EarningHour> hours, final PayoutSpec spec) {
        if (null == spec) {
            return null;
        }
        // Rounding is applied once to the sum, not per hour. Two hours of 10.005 sum to 20.010 and
        // round to 20.01, where rounding each hour would give 20.02. No hours gives 0.00.
        return hours.stream()
                .map(hour -> spec.payForHour(hour.getApprovedCount(), hour.getVideoCount()))
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .setScale(MONEY_SCALE, RoundingMode.HALF_UP);
    }

    public static int approvedOf(final Collection<EarningHour> hours) {
        return hours.stream().mapToInt(EarningHour::getApprovedCount).sum();
    }

    public static int videoOf(final Collection<EarningHour> hours) {
        return hours.stream().mapToInt(EarningHour::getVideoCount).sum();
    }

    /**
     * A rate without trailing zeros ({@code 30}, not {@code 30.0000}).
     */
    public static String plain(final BigDecimal rate) {
        // toPlainString keeps the stripped value out of exponent form: 100.00 strips to 1E+2 but
        // prints as "100".
        return rate.stripTrailingZeros().toPlainString();
    }

    /** Null-tolerant sum: a null {@code next} leaves the running total as it is. */
    public static BigDecimal addOrNull(final BigDecimal running, final BigDecimal next) {
        if (null == next) {
            return running;
        }
        // The total stays null until the first non-null amount arrives.
        return null == running ? next : running.add(next);
    }

}
