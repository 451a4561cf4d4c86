package com.cyralor.onerx.service.component.earning.payout;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A parsed, immutable payout rate. Callers ask what a batch of approvals is worth
 * rather than inspecting the spec and branching.
 */
public interface PayoutSpec {

    /**
     * What this rate pays for one hour of approvals.
     *
     * @param approvedCount approvals credited to the hour
     * @param videoCount    how many of those were video orders
     * @return the amount for the hour
     */
    BigDecimal payForHour(int approvedCount, int videoCount);

    /** A human string, e.g. {@code Slab: 1-10 8, 11-20 11, 21+ 12}. */
    String describe();

    /** The spec in the form {@link PayoutSpecParser} reads. */
    String toSpecString();

    /**
     * The monetary figures this rate is made of, labelled for a person rather than a
     * parser — {@code Audio rate}, {@code Band rate}.
     *
     * @return the figures, one per rate the spec holds
     */
    List<Map.Entry<String, BigDecimal>> amounts();

}
