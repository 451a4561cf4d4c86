/*
 * Holds a Spring Boot actuator health state that callers switch with up() and down(reason).
 * health() reports UP, or DOWN with the stored reason, and adds the ISO time the current state
 * began.
 */
package com.landetia.ltg.common.utils;

import com.landetia.ds.ltg.util.Utils;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

public abstract class AbstractHealthIndicator implements HealthIndicator {

	AtomicBoolean status = new AtomicBoolean(true);
	AtomicReference<String> errMessage = new AtomicReference<>("");
	/**
	 * Set at construction, so a new indicator reports UP since its creation.
	 */
	private final AtomicReference<LocalDateTime> currentStateTime = new AtomicReference<>(Utils.getUtcNow());

	@Override
	public Health health() {
		Health.Builder builder;
		if (status.get())
			builder = Health.up();
		else
			builder = Health.down().withDetail("reason", errMessage.get());
		return builder.withDetail("since", Utils.toIso(currentStateTime.get())).build();

	}

	public void up() {
		// only a change of state moves the "since" time
		if (!status.getAndSet(true))
			currentStateTime.set(Utils.getUtcNow());
		if (!StringUtils.isBlank(errMessage.get()))
			errMessage.set("");
	}

	public void down(String errMessage) {
		// getAndSet returns the old value, so only an up-to-down change moves the time; repeated
		// down calls just replace the reason.
		if (status.getAndSet(false))
			currentStateTime.set(Utils.getUtcNow());
		// The parameter shadows the field, so this.errMessage is the stored reason.
		if (!errMessage.equals(this.errMessage.get()))
			this.errMessage.set(errMessage);

	}

}
