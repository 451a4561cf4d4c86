package com.cyralor.onerx.service.component.earning.payout;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Pays an hour's approvals as they climb through tiers: band N starts where band N-1
 * ended.
 *
 * <pre>
 * SLAB:10=8,20=11,*=12
 * 24 approvals in the hour -> 10*8 + 10*11 + 4*12 = 238
 * </pre>
 */
public final class SlabPayoutSpec implements PayoutSpec {

    private final List<Band> bands;

    public SlabPayoutSpec(final List<Band> bands) {
        // The list is copied, so later changes to the caller's list do not reach this spec.
        // Nothing is checked here: pricing relies on the parser's rules of rising ends and a final
        // catch-all band.
        this.bands = Collections.unmodifiableList(new ArrayList<>(bands));
    }

    @Override
    public BigDecimal payForHour(final int approvedCount, final int videoCount) {
        BigDecimal total = BigDecimal.ZERO;
        int consumed = 0;
        for (final Band band : bands) {
            // With SLAB:10=8,20=11,*=12, 5 approvals fill the first band to 5, pay 40, and stop
            // here. Zero approvals pay 0.
            if (consumed >= approvedCount) {
                break;
            }
            // filledTo - consumed is the share of this band actually used. For 24 approvals, the
            // second band fills from 10 to 20 and pays 10*11.
            final int filledTo = Math.min(approvedCount, band.getUpTo());
            total = total.add(band.getRate().multiply(BigDecimal.valueOf(filledTo - consumed)));
            consumed = filledTo;
        }
        return total;
    }

    @Override
    public String describe() {
        final StringBuilder words = new StringBuilder("Slab: ");
        // from is the first approval of the current band, giving "Slab: 1-10 8, 11-20 11, 21+ 12".
        int from = 1;
        for (int i = 0; i < bands.size(); i++) {
            final Band band = bands.get(i);
            if (0 < i) {
                words.append(", ");
            }
            // The catch-all band is always last, so from is not advanced after it.
            if (Integer.MAX_VALUE == band.getUpTo()) {
                words.append(from).append('+');
            } else {
                words.append(from).append('-').append(band.getUpTo()).append(' ')
                        .append(PayoutCalculator.plain(band.getRate()));
                from = band.getUpTo() + 1;
                continue;
            }
            words.append(' ').append(PayoutCalculator.plain(band.getRate()));
        }
        return words.toString();
    }

    @Override
    public String toSpecString() {
        final StringBuilder spec = new StringBuilder(PayoutSpecParser.KIND_SLAB).append(':');
        for (int i = 0; i < bands.size(); i++) {
            final Band band = bands.get(i);
            if (0 < i) {
                spec.append(',');
            }
            final String end = Integer.MAX_VALUE == band.getUpTo()
                    ? PayoutSpecParser.BAND_REST : String.valueOf(band.getUpTo());
            spec.append(end).append('=')
                    .append(PayoutCalculator.plain(band.getRate()));
        }
        return spec.toString();
    }

    /**
     * The bands have no names and their ends count approvals rather than money, so the
     * rates are the only money there is to show. The ladder belongs to {@link #describe()}.
     */
    @Override
    public List<Map.Entry<String, BigDecimal>> amounts() {
        // One entry per band, in band order, all carrying the same label.
        return bands.stream()
                .map(band -> (Map.Entry<String, BigDecimal>) new AbstractMap.SimpleImmutableEntry<>(
                        "Band rate", band.getRate()))
                .collect(Collectors.toList());
    }

    /**
     * Two reads of the same ladder are the same spec. Compared by rendering, so rates
     * that differ only in trailing zeros are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SlabPayoutSpec)) {
            return false;
        }
        // The rendering uses plain rates, so 8.0 and 8 compare equal. hashCode hashes the same
        // string, keeping the two consistent.
        return this.toSpecString().equals(((SlabPayoutSpec) other).toSpecString());
    }

    @Override
    public int hashCode() {
        return toSpecString().hashCode();
    }

    @Override
    public String toString() {
        return toSpecString();
    }

    /**
     * One tier: approvals up to {@code upTo} (inclusive) are paid {@code rate} each.
     */
    public static final class Band {

        private final int upTo;
        private final BigDecimal rate;

        public Band(final int upTo, final BigDecimal rate) {
            this.upTo = upTo;
            this.rate = rate;
        }

        public int getUpTo() {
            return upTo;
        }

        public BigDecimal getRate() {
            return rate;
        }

    }

}
