/*
 * Builds a missed-call attempt summary for a prescription when the vendor opts in, combining
 * counters on the prescription with its most recently updated call audit row.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.model.order.CallAttempt;
import com.cyralor.onerx.service.entity.CallAuditEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.repository.CallAuditRepository;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Builds the contact-attempt detail for a missed call attempt on a
 * prescription.
 *
 * <p>Every call-specific field degrades to {@code null} when the call record is
 * missing; only the channel and attempt number are always present.
 */
@Component(CallAttemptComponent.BEAN_NAME)
public class CallAttemptComponent {

	private static final Logger log = LogManager.getLogger(CallAttemptComponent.class);

	public static final String BEAN_NAME = "callAttemptComponent";

	public static final String VOICE = "VOICE";
	public static final String VIDEO = "VIDEO";

	@Resource(name = "callAuditRepository")
	private CallAuditRepository callAuditRepository;

	@Resource(name = "commonUtilityComponent")
	private CommonUtilityComponent commonUtilityComponent;

	/**
	 * Returns null unless the vendor property is set, and the property defaults to off. The latest
	 * call is the audit row with the highest updateTimeMillis, which CallAuditComponent stamps on
	 * every update. A missing row is only logged.
	 */
	public CallAttempt forMissedAttempt(PrescriptionEntity prescription) {
		if (!commonUtilityComponent.getVendorBooleanPropertyOrDefault(prescription.getVendorId(),
				"@_@send.call.attempt.details", false)) {
			return null;
		}
		CallAuditEntity lastCall = callAuditRepository
				.findFirstByPrescriptionIdOrderByUpdateTimeMillisDesc(prescription.getId())
				.orElse(null);
		if (lastCall == null) {
			log.info("No call recorded for prescription {} before the attempt", prescription.getId());
		}
		// The channel is VIDEO whenever a video consultation URL is set, else VOICE, whether or
		// not a call record exists.
		return CallAttempt.builder()
				.attemptNumber(attemptNumber(prescription))
				.callDurationSeconds(lastCall == null ? null : lastCall.getDuration())
				.callingNumber(lastCall == null ? null : lastCall.getCallerId())
				.callFailureReason(lastCall == null ? null : lastCall.getFailureReason())
				.communicationChannel(StringUtils.isNotBlank(prescription.getVideoConsultationUrl())
						? VIDEO
						: VOICE)
				.build();
	}

	/**
	 * Sums holds and call-laters: 2 holds and 1 call-later give attempt 3. A prescription never
	 * held or deferred yields 0.
	 */
	public static int attemptNumber(PrescriptionEntity prescription) {
		return prescription.getOnHoldCount() + prescription.getCallLaterCount();
	}
}
