package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.DoctorEarningBreakdown;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.repository.DoctorRepository;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * A doctor's own earning. The caller's work is counted over the login's doctor id and every
 * other doctor id linked to it through the same onboarding id.
 */
@Component(DoctorEarningSelfComponent.BEAN_NAME)
public class DoctorEarningSelfComponent extends UserContext {
    private static final Logger log = LogManager.getLogger(DoctorEarningSelfComponent.class);

    public static final String BEAN_NAME = "doctorEarningSelfComponent";

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    @Resource(name = "doctorEarningComponent")
    private DoctorEarningComponent doctorEarningComponent;

    /**
     * One month of the caller's own work.
     */
    public DoctorEarningBreakdown myMonth(final String yearMonthKey, final String vendorId)
            throws UserInputException, ResourceNotFoundException, ForbiddenAccessException {
        // The vendor filter is passed through unchanged. Only the doctor ids are widened to the
        // linked ones.
        return doctorEarningComponent.breakdownForDoctorIds(yearMonthKey, myDoctorIds(), vendorId);
    }

    /** Every id the caller's work could be filed under, the login id first. */
    private Set<String> myDoctorIds() throws ForbiddenAccessException, ResourceNotFoundException {
        final String userId = getDoctorId();
        // Only a doctor login has its own earning.
        if (StringUtils.isBlank(userId)) {
            throw new ForbiddenAccessException("This login is not a doctor");
        }

        final Set<String> doctorIds = new LinkedHashSet<>();
        // The login id goes in first. If the linked lookup returns it again, the set keeps one
        // copy at the front.
        doctorIds.add(userId);

        final List<String> onboardingIds = doctorRepository.findOnboardingIdByDoctorId(userId);
        // No doctor row for this login is a not-found error, unlike a blank onboarding id, which
        // still counts the login id.
        if (onboardingIds.isEmpty()) {
            throw new ResourceNotFoundException("No doctor profile for this login");
        }
        // Without an onboarding id only the login id is counted.
        final String onboardingId = onboardingIds.get(0);
        if (StringUtils.isBlank(onboardingId)) {
            return doctorIds;
        }

        // Linked ids keep the order the repository returns them in, after the login id.
        doctorIds.addAll(doctorRepository.findDoctorIdsByOnboardingId(onboardingId));
        return doctorIds;
    }
}
