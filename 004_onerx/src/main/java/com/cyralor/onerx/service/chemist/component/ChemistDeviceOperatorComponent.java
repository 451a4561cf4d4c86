/*
 * Remembers, for each device id, the mobile and email of the operator registered on it for 30
 * minutes in a concurrent in-memory map; register replaces any earlier entry, and the getters
 * return null once it has expired.
 */
package com.cyralor.onerx.service.chemist.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Remembers the operator (chemist, mobile and email) registered for a device,
 * keyed by device id, in a short-lived in-memory cache.
 */
@Component(ChemistDeviceOperatorComponent.BEAN_NAME)
public class ChemistDeviceOperatorComponent {

	private static final Logger log = LogManager.getLogger(ChemistDeviceOperatorComponent.class);

	public static final String BEAN_NAME = "chemistDeviceOperatorComponent";

	private static final long TTL_MILLIS = TimeUnit.MINUTES.toMillis(30);

	private final Map<String, Operator> store = new ConcurrentHashMap<>();

	public void register(final String deviceId, final String chemistId, final String mobile, final String email) {
		// Nothing is stored for a blank device id or when mobile and email are both blank, so any
		// earlier entry for the device stays.
		if (StringUtils.isBlank(deviceId) || (StringUtils.isBlank(mobile) && StringUtils.isBlank(email))) {
			return;
		}
		final Operator op = new Operator();
		op.chemistId = chemistId;
		op.mobile = mobile;
		op.email = email;
		// Expiry is absolute: the registration time plus 1800000 ms.
		op.expiresAt = System.currentTimeMillis() + TTL_MILLIS;
		store.put(deviceId, op);
		// Expired entries are removed only here, on each register; active() checks the time
		// itself, so stale entries are never returned in between.
		purgeExpired();
	}

	public String getOperatorMobile(final String deviceId) {
		final Operator op = active(deviceId);
		return op == null ? null : op.mobile;
	}

	public String getOperatorEmail(final String deviceId) {
		final Operator op = active(deviceId);
		return op == null ? null : op.email;
	}

	private Operator active(final String deviceId) {
		if (StringUtils.isBlank(deviceId)) {
			return null;
		}
		final Operator op = store.get(deviceId);
		// An entry is still valid at exactly expiresAt and invalid one millisecond later.
		if (op == null || op.expiresAt < System.currentTimeMillis()) {
			return null;
		}
		return op;
	}

	private void purgeExpired() {
		final long now = System.currentTimeMillis();
		store.entrySet().removeIf(e -> e.getValue().expiresAt < now);
	}

	private static final class Operator {
		String chemistId;
		String mobile;
		String email;
		long expiresAt;
	}
}
