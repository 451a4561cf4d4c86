/*
 * Describes one request for accounting as an immutable value, serialized to JSON through the
 * generated class. The principal, geometry and request adapters are set once, kept out of JSON,
 * and read by the derived methods to give flat fields such as username, reqGeom and reqClientIp.
 * accountingEventBuilder fills the context and time fields from its arguments. Callers must still
 * set resStatus, resDuration and resSize before build, or the generated builder throws.
 */
package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.landetia.ds.ltg.util.GeometryInfoAdapter;
import com.landetia.ds.ltg.util.PrincipalInfoAdapter;
import com.landetia.ds.ltg.util.RequestInfoAdapter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Optional;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableAccountingEvent.class)
@JsonDeserialize(as = ImmutableAccountingEvent.class)
@Value.Immutable
public interface AccountingEvent {

	///////////////////////////////////////
	// Standard Context Fields
	///////////////////////////////////////

	String application();

	/**
	 * Left out of JSON. Only the three derived values read from it below are written.
	 */
	@JsonIgnore
	PrincipalInfoAdapter principalInfoAdapter();

	@Value.Derived
	default String authzApplication() {
		return principalInfoAdapter().application();
	}

	@Value.Derived
	default String authzOrganization() {
		return principalInfoAdapter().organization();
	}

	@Value.Derived
	default String username() {
		return principalInfoAdapter().username();
	}

	/**
	 * Set by accountingEventBuilder from reqStart, not from the time window.
	 */
	LocalDateTime reqTime();

	///////////////////////////////////////
	// Standard Request Fields
	///////////////////////////////////////

	String resStatus();
	Duration resDuration();
	long resSize();

	///////////////////////////////////////
	// Optional Request Fields
	///////////////////////////////////////

	Optional<LocalDateTime> reqStartTime();
	Optional<LocalDateTime> reqEndTime();

	@JsonIgnore
	Optional<GeometryInfoAdapter> geometryInfoAdapter();

	@Value.Derived
	default Optional<String> reqGeom() {
		// With no geometry adapter both reqGeom and reqArea are empty.
		return geometryInfoAdapter().map(GeometryInfoAdapter::asWkt);
	}
	@Value.Derived
	default Optional<Double> reqArea() {
		return geometryInfoAdapter().map(GeometryInfoAdapter::areaSqKm);
	}

	///////////////////////////////////////
	// IP and Additional Header Fields
	///////////////////////////////////////

	@JsonIgnore
	RequestInfoAdapter requestInfoAdapter();

	@Value.Derived
	default String reqClientIp() {
		return requestInfoAdapter().clientIp();
	}

	@Value.Derived
	default String reqPath() {
		return requestInfoAdapter().path();
	}

	@Value.Derived
	default Optional<String> reqUserAgent() {
		return requestInfoAdapter().userAgent();
	}

	@Value.Derived
	default Optional<String> reqReferrer() {
		return requestInfoAdapter().referrer();
	}

	@Value.Derived
	default Optional<String> reqAccept() {
		return requestInfoAdapter().accept();
	}

	///////////////////////////////////////
	// Details
	///////////////////////////////////////

	@Value.Derived
	default AccountingEventDetails details() {
		// Wraps the same request adapter, so the query parameters appear under a nested details
		// object in JSON.
		return ImmutableAccountingEventDetails.builder()
			.requestInfoAdapter( requestInfoAdapter() )
		.build();
	}

	static ImmutableAccountingEvent.Builder accountingEventBuilder(
				String applicationName,
				PrincipalInfoAdapter principalInfoAdapter,
				TimeWindow timeWindow,
				GeometryInfoAdapter geometryInfoAdapter,
				RequestInfoAdapter requestInfoAdapter,
				LocalDateTime reqStart
			) {
		// The builder returned is left open so the caller can add the response fields and call
		// build.
		final ImmutableAccountingEvent.Builder accountingEventBuilder = ImmutableAccountingEvent.builder();
		accountingEventBuilder.principalInfoAdapter( principalInfoAdapter );
		accountingEventBuilder.application( applicationName );
		// The time window must be non-null, but a null start or end in it is allowed and becomes
		// an empty Optional.
		accountingEventBuilder.reqTime( reqStart );
		accountingEventBuilder.reqStartTime( Optional.ofNullable( timeWindow.startDt() ) );
		accountingEventBuilder.reqEndTime( Optional.ofNullable( timeWindow.endDt() ) );
		accountingEventBuilder.geometryInfoAdapter( geometryInfoAdapter );
		accountingEventBuilder.requestInfoAdapter( requestInfoAdapter );
		return accountingEventBuilder;
	}
}
