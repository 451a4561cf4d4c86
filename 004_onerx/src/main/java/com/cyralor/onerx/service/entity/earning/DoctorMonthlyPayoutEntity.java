/*
 * JPA entity for the doctor_monthly_payout table, recording a payout to one doctor under one
 * vendor for the month in yearMonthKey. A row holds the approved, video and rejected counts, the
 * rate specification text, the resulting payout amount, and who paid it and when. Lombok generates
 * the accessors, builder and constructors.
 */
package com.cyralor.onerx.service.entity.earning;

import java.math.BigDecimal;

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

@Entity
@Table(name = "doctor_monthly_payout")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DoctorMonthlyPayoutEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "vendor_id", nullable = false)
	private String vendorId;

	@Column(name = "doctor_id", nullable = false)
	private String doctorId;

	/**
	 * The column allows at most 7 characters.
	 */
	@Column(name = "year_month_key", nullable = false, length = 7)
	private String yearMonthKey;

	@Column(name = "approved_count", nullable = false)
	private Integer approvedCount;

	@Column(name = "video_count", nullable = false)
	private Integer videoCount;

	/**
	 * This is the only count column that allows null, unlike the approved and video counts.
	 */
	@Column(name = "rejected_count")
	private Integer rejectedCount;

	@Column(name = "rate_spec", nullable = false)
	private String rateSpec;

	/**
	 * With precision 12 and scale 2, the largest value is 9999999999.99: ten digits before the
	 * point and two after.
	 */
	@Column(name = "payout", nullable = false, precision = 12, scale = 2)
	private BigDecimal payout;

	/**
	 * The text column type lifts the default varchar length limit for this detail.
	 */
	@Column(name = "hour_detail", columnDefinition = "text")
	private String hourDetail;

	@Column(name = "paid_by", nullable = false)
	private String paidBy;

	/**
	 * This is stored as a required Long count of milliseconds rather than as a date type.
	 */
	@Column(name = "paid_time_millis", nullable = false)
	private Long paidTimeMillis;
}
