/*
 * JPA entity for the vendor_payout_rate table that stores one rate specification per vendor from a
 * starting billing month, with Lombok generating the accessors, equals and hashCode over all
 * fields, a builder and both constructors.
 */
package com.cyralor.onerx.service.entity.earning;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Vendor payout rate entry, effective from a given billing month.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
@Entity
@Table(name = "vendor_payout_rate")
public class VendorPayoutRateEntity {

	/**
	 * The database identity column assigns the key on insert, so a builder-made instance has a
	 * null id unless one is set.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "vendor_id", nullable = false)
	private String vendorId;

	/**
	 * Billing month this rate applies from, stored as a string of at most 7 characters.
	 */
	@Column(name = "effective_from_month", nullable = false, length = 7)
	private String effectiveFromMonth;

	/**
	 * Required free text; this entity never parses or validates it.
	 */
	@Column(name = "rate_spec", nullable = false)
	private String rateSpec;

	@Column(name = "note")
	private String note;

	@Column(name = "create_by", nullable = false)
	private String createBy;

	@Column(name = "create_time_millis", nullable = false)
	private Long createTimeMillis;

	/**
	 * Unlike the create columns, both update columns are nullable.
	 */
	@Column(name = "update_by")
	private String updateBy;

	@Column(name = "update_time_millis")
	private Long updateTimeMillis;

}
