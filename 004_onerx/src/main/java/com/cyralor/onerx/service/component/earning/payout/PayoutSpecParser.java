package com.cyralor.onerx.service.component.earning.payout;

import com.cyralor.onerx.common.exception.model.UserInputException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the stored payout-rate strings.
 *
 * <p>Grammar:</p>
 * <pre>
 *   FIXED:audio=&lt;v&gt;                      one rate                       → FIXED:audio=30
 *   FIXED:video=&lt;v&gt;                      one rate                       → FIXED:video=40
 *   FIXED:audio=&lt;v&gt;,video=&lt;v&gt;            per-type flat rate             → FIXED:audio=30,video=40
 *   SLAB:&lt;bandEnd&gt;=&lt;rate&gt;, ..., *=&lt;rate&gt;  tiered by approvals in the hour  → SLAB:10=8,20=11,*=12
 * </pre>
 *
 * <p>Band ends are positive integers; rates are non-negative decimals.</p>
 *
 * <p>Refused, with a message naming the string: a blank spec, an unrecognised prefix,
 * non-numeric or negative rates, two values for one order mode, a band end that is not
 * a positive integer or does not strictly rise, a {@code *} that is not the last band,
 * and a slab with no final {@code *} band.</p>
 */
public final class PayoutSpecParser {

    public static final String KIND_FIXED = "FIXED";
    public static final String KIND_SLAB = "SLAB";

    public static final String MODE_AUDIO = "audio";
    public static final String MODE_VIDEO = "video";

    /** The final catch-all band of a slab: everything past the last numbered band end. */
    public static final String BAND_REST = "*";

    private static final String PAIR_SEPARATOR = ",";
    private static final char KIND_SEPARATOR = ':';
    private static final char VALUE_SEPARATOR = '=';

    private PayoutSpecParser() {
    }

    /**
     * Parses a stored rate string into a spec.
     *
     * @param spec the rate string as stored
     * @return the spec, never null
     * @throws UserInputException when the string is blank or malformed
     */
    public static PayoutSpec parse(final String spec) throws UserInputException {
        if (StringUtils.isBlank(spec)) {
            throw new UserInputException("Payout rate is required");
        }
        final String trimmed = spec.trim();
        final int kindAt = trimmed.indexOf(KIND_SEPARATOR);
        // kindAt below 1 means there is no ':' or the kind is empty. A ':' in last place means the
        // body is empty. Both are refused.
        if (1 > kindAt || kindAt == trimmed.length() - 1) {
            throw new UserInputException(refusal(spec));
        }
        final String kind = trimmed.substring(0, kindAt).trim();
        final String body = trimmed.substring(kindAt + 1).trim();

        // Kinds and modes match case-sensitively, so "fixed:audio=30" is refused.
        if (KIND_FIXED.equals(kind)) {
            return parseFixed(body, spec);
        }
        if (KIND_SLAB.equals(kind)) {
            return parseSlab(body, spec);
        }
        throw new UserInputException(refusal(spec));
    }

    private static PayoutSpec parseFixed(final String body, final String whole) throws UserInputException {
        BigDecimal audioRate = null;
        BigDecimal videoRate = null;
        // The -1 limit keeps empty pieces, so "FIXED:audio=30," and "FIXED:audio=30,,video=40" are
        // refused in nameOf rather than the empty pair being dropped.
        for (final String pair : body.split(PAIR_SEPARATOR, -1)) {
            final String mode = nameOf(pair, whole);
            final BigDecimal rate = rateOf(pair, whole);
            if (MODE_AUDIO.equals(mode)) {
                audioRate = firstOnly(audioRate, rate, whole);
            } else if (MODE_VIDEO.equals(mode)) {
                videoRate = firstOnly(videoRate, rate, whole);
            } else {
                throw new UserInputException(refusal(whole));
            }
        }
        if (null != audioRate && null != videoRate) {
            return FixedPayoutSpec.both(audioRate, videoRate);
        }
        // Reaching here means every pair was audio or video, and the body holds at least one pair,
        // so at least one rate is set.
        return null != audioRate
                ? FixedPayoutSpec.audioOnly(audioRate)
                : FixedPayoutSpec.videoOnly(videoRate);
    }

    private static PayoutSpec parseSlab(final String body, final String whole) throws UserInputException {
        final String[] pairs = body.split(PAIR_SEPARATOR, -1);
        final List<SlabPayoutSpec.Band> bands = new ArrayList<>(pairs.length);
        // Starting from 0 means the first band end must be at least 1.
        int previousUpTo = 0;

        for (int i = 0; i < pairs.length; i++) {
            final String name = nameOf(pairs[i], whole);
            final BigDecimal rate = rateOf(pairs[i], whole);
            final boolean isRest = BAND_REST.equals(name);

            // The catch-all band must be the last pair.
            if (isRest && i != pairs.length - 1) {
                throw new UserInputException(refusal(whole));
            }

            // The catch-all band is stored as Integer.MAX_VALUE. SlabPayoutSpec recognises it by
            // that value when pricing, describing and writing it back.
            final int upTo = isRest ? Integer.MAX_VALUE : positiveInt(name, whole);

            // Band ends must strictly rise: a repeated or falling end leaves a band that
            // can never apply.
            if (upTo <= previousUpTo) {
                throw new UserInputException(refusal(whole));
            }

            bands.add(new SlabPayoutSpec.Band(upTo, rate));
            previousUpTo = upTo;
        }

        // A slab must have a final catch-all band, or approvals past the last band end
        // would have no rate.
        if (Integer.MAX_VALUE != bands.get(bands.size() - 1).getUpTo()) {
            throw new UserInputException(refusal(whole));
        }
        return new SlabPayoutSpec(bands);
    }

    private static String nameOf(final String pair, final String whole) throws UserInputException {
        final int at = pair.indexOf(VALUE_SEPARATOR);
        // An index below 1 means there is no '=' or the name before it is empty.
        if (1 > at) {
            throw new UserInputException(refusal(whole));
        }
        return pair.substring(0, at).trim();
    }

    private static BigDecimal rateOf(final String pair, final String whole) throws UserInputException {
        final int at = pair.indexOf(VALUE_SEPARATOR);
        // nameOf has already ensured '=' is present. A value of only spaces passes this check and
        // is refused by the BigDecimal constructor as empty.
        if (at == pair.length() - 1) {
            throw new UserInputException(refusal(whole));
        }
        final BigDecimal rate;
        try {
            // The scale is kept as written, so "30.00" and "30" parse to unequal BigDecimals. The
            // specs compare them numerically instead.
            rate = new BigDecimal(pair.substring(at + 1).trim());
        } catch (NumberFormatException e) {
            throw new UserInputException(refusal(whole));
        }
        // A rate of zero is accepted; only negative rates are refused.
        if (0 > rate.signum()) {
            throw new UserInputException(refusal(whole));
        }
        return rate;
    }

    private static int positiveInt(final String value, final String whole) throws UserInputException {
        final int parsed;
        try {
            // The name was trimmed in nameOf. Values past the int range are refused here as well.
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Fractions such as 8.5 are refused: a band end counts approvals.
            throw new UserInputException(refusal(whole));
        }
        if (0 >= parsed) {
            throw new UserInputException(refusal(whole));
        }
        return parsed;
    }

    private static BigDecimal firstOnly(final BigDecimal existing, final BigDecimal rate, final String whole)
            throws UserInputException {
        // A mode given twice, as in FIXED:audio=30,audio=40, is refused rather than letting the
        // later value win.
        if (null != existing) {
            throw new UserInputException(refusal(whole));
        }
        return rate;
    }

    private static String refusal(final String spec) {
        // The message echoes the string as it was passed in, before trimming.
        return "Payout rate could not be read: " + spec
                + ". Expected FIXED:audio=30, FIXED:video=40, FIXED:audio=30,video=40 or SLAB:10=8,20=11,*=12";
    }

}
