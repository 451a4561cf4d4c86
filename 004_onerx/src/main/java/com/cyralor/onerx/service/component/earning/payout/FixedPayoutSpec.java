package com.cyralor.onerx.service.component.earning.payout;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Pays a flat rate for every approval, or one rate per audio and one per video approval.
 * Stored with the {@link PayoutSpecParser#KIND_FIXED FIXED} discriminator:
 * <ul>
 * <li>{@code FIXED:audio=30} — one rate, stored as the audio rate;</li>
 * <li>{@code FIXED:video=40} — one rate, stored as the video rate;</li>
 * <li>{@code FIXED:audio=30,video=40} — both, video approvals at the video rate and the
 * rest at the audio rate.</li>
 * </ul>
 */
public final class FixedPayoutSpec implements PayoutSpec {

    /**
     * Either rate may be null, meaning that form is not in use. Every spec PayoutSpecParser builds
     * has at least one rate set.
     */
    private final BigDecimal audioRate;
    private final BigDecimal videoRate;

    private FixedPayoutSpec(final BigDecimal audioRate, final BigDecimal videoRate) {
        this.audioRate = audioRate;
        this.videoRate = videoRate;
    }

    public static FixedPayoutSpec audioOnly(final BigDecimal rate) {
        return new FixedPayoutSpec(rate, null);
    }

    public static FixedPayoutSpec videoOnly(final BigDecimal rate) {
        return new FixedPayoutSpec(null, rate);
    }

    public static FixedPayoutSpec both(final BigDecimal audioRate, final BigDecimal videoRate) {
        return new FixedPayoutSpec(audioRate, videoRate);
    }

    @Override
    public BigDecimal payForHour(final int approvedCount, final int videoCount) {
        // Zero or negative approvals price to zero before either rate is looked at.
        if (0 >= approvedCount) {
            return BigDecimal.ZERO;
        }
        if (null != audioRate && null != videoRate) {
            // Pair form: the video slice is paid at the video rate, the rest audio.
            final int audioCount = approvedCount - videoCount;
            // Pair form: 10 approvals, 3 of them video, at audio=30 and video=40 pay 7*30 + 3*40 =
            // 330.
            return audioRate.multiply(BigDecimal.valueOf(audioCount))
                    .add(videoRate.multiply(BigDecimal.valueOf(videoCount)));
        }
        // Single-rate form: the whole batch is paid at that one rate, whatever the video count.
        final BigDecimal onlyRate = null != audioRate ? audioRate : videoRate;
        // FIXED:video=40 with 10 approvals, none of them video, still pays 400.
        return onlyRate.multiply(BigDecimal.valueOf(approvedCount));
    }

    @Override
    public String describe() {
        if (null != audioRate && null != videoRate) {
            return "Audio " + PayoutCalculator.plain(audioRate)
                    + ", Video " + PayoutCalculator.plain(videoRate);
        }
        // A lone rate is described the same whether it is audio or video, so FIXED:audio=30 and
        // FIXED:video=30 both read "30 per approval" yet are not equal specs.
        final BigDecimal only = null != audioRate ? audioRate : videoRate;
        return PayoutCalculator.plain(only) + " per approval";
    }

    @Override
    public String toSpecString() {
        // Audio is always written before video, and rates without trailing zeros, so parsing this
        // string gives back an equal spec.
        final StringBuilder spec = new StringBuilder(PayoutSpecParser.KIND_FIXED).append(':');
        if (null != audioRate) {
            spec.append(PayoutSpecParser.MODE_AUDIO).append('=')
                    .append(PayoutCalculator.plain(audioRate));
        }
        if (null != videoRate) {
            if (null != audioRate) {
                spec.append(',');
            }
            spec.append(PayoutSpecParser.MODE_VIDEO).append('=')
                    .append(PayoutCalculator.plain(videoRate));
        }
        return spec.toString();
    }

    @Override
    public List<Map.Entry<String, BigDecimal>> amounts() {
        // In the pair form the names say which type a figure is for; in the single-rate
        // form one figure covers every approval.
        final boolean two = null != audioRate && null != videoRate;
        final List<Map.Entry<String, BigDecimal>> amounts = new ArrayList<>();
        if (null != audioRate) {
            amounts.add(new AbstractMap.SimpleImmutableEntry<>(two ? "Audio rate" : "Rate per approval", audioRate));
        }
        if (null != videoRate) {
            amounts.add(new AbstractMap.SimpleImmutableEntry<>(two ? "Video rate" : "Rate per approval", videoRate));
        }
        return amounts;
    }

    /**
     * Numeric equality, not {@code BigDecimal#equals}: {@code 30.0} and {@code 30.00}
     * are the same rate.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FixedPayoutSpec)) {
            return false;
        }
        final FixedPayoutSpec that = (FixedPayoutSpec) other;
        // Each slot is compared on its own, so a lone audio rate never equals a lone video rate of
        // the same value.
        return sameRate(this.audioRate, that.audioRate) && sameRate(this.videoRate, that.videoRate);
    }

    private boolean sameRate(final BigDecimal left, final BigDecimal right) {
        if (null == left || null == right) {
            return null == left && null == right;
        }
        // compareTo ignores scale, so 30.0 and 30.00 match here.
        return 0 == left.compareTo(right);
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros keeps the hash in step with the compareTo-based equals: 30.0
        // and 30.00 hash alike.
        return Objects.hash(
                null == audioRate ? null : audioRate.stripTrailingZeros(),
                null == videoRate ? null : videoRate.stripTrailingZeros());
    }

    @Override
    public String toString() {
        return toSpecString();
    }

}
