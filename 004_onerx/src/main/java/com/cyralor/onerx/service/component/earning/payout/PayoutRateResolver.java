package com.cyralor.onerx.service.component.earning.payout;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.entity.earning.VendorPayoutRateEntity;
import com.cyralor.onerx.service.repository.earning.VendorPayoutRateRepository;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.PessimisticLockingFailureException;
import org.springframework.stereotype.Component;

/**
 * Resolves which payout rate is in force for a calendar month, and takes the pessimistic
 * lock on a vendor's rate rows.
 *
 * <p>The rule: the most recent rate whose {@code effective_from_month} is on or before
 * the month.</p>
 */
@Component("payoutRateResolver")
public class PayoutRateResolver {

    private static final Logger log = LogManager.getLogger(PayoutRateResolver.class);

    /** The Spring bean name. */
    public static final String BEAN_NAME = "payoutRateResolver";

    @Resource(name = "vendorPayoutRateRepository")
    private VendorPayoutRateRepository vendorPayoutRateRepository;

    /**
     * The rate in force at {@code yearMonthKey}, read without a lock, or null when either
     * argument is blank or no rate had been set by then.
     */
    public PayoutSpec historySpec(final String vendorId, final String yearMonthKey) throws UserInputException {
        if (StringUtils.isBlank(vendorId) || StringUtils.isBlank(yearMonthKey)) {
            return null;
        }
        // Month keys are ordered as strings, here and in inForce, so they follow the calendar only
        // while every key has the same fixed-width form.
        final VendorPayoutRateEntity rate = vendorPayoutRateRepository
                .findFirstByVendorIdAndEffectiveFromMonthLessThanEqualOrderByEffectiveFromMonthDesc(
                        vendorId, yearMonthKey);
        return null == rate ? null : PayoutSpecParser.parse(rate.getRateSpec());
    }

    /**
     * Locks and returns every rate row of the vendor.
     *
     * @throws UserInputException when the lock is not granted
     */
    public List<VendorPayoutRateEntity> lockVendor(final String vendorId) throws UserInputException {
        try {
            // Every row comes back, not only the one in force, so a caller can choose among them
            // while still holding the lock.
            return vendorPayoutRateRepository.lockByVendorId(vendorId);
        } catch (PessimisticLockingFailureException e) {
            // A held lock ends as a refusal rather than a server error.
            log.warn("Vendor rate lock not granted. (vendorId={})", vendorId, e);
            throw new UserInputException(
                    "A payment or rate change for this vendor is in progress. Try again in a minute.");
        }
    }

    /**
     * The spec in force at {@code yearMonthKey}, read under the vendor lock.
     *
     * <p>Returns {@code null} when no rate had been set by that month.</p>
     */
    public PayoutSpec lockAndResolve(final String vendorId, final String yearMonthKey) throws UserInputException {
        // Unlike historySpec, blank arguments are not screened out here. The in-force rule is
        // applied in memory to exactly the rows the lock returned.
        final VendorPayoutRateEntity rate = inForce(lockVendor(vendorId), yearMonthKey);
        return null == rate ? null : PayoutSpecParser.parse(rate.getRateSpec());
    }

    /**
     * Which rate is in force at {@code yearMonthKey}, out of a vendor's rate rows: the
     * latest one whose effective month is on or before it, or null when there is none.
     */
    public VendorPayoutRateEntity inForce(final Collection<VendorPayoutRateEntity> rates,
                                          final String yearMonthKey) {
        // Rows effective from months A < B < C, asked about a month between B and C, give B. A
        // month before A gives null.
        return rates.stream()
                .filter(rate -> 0 >= rate.getEffectiveFromMonth().compareTo(yearMonthKey))
                .max(Comparator.comparing(VendorPayoutRateEntity::getEffectiveFromMonth))
                .orElse(null);
    }

}
