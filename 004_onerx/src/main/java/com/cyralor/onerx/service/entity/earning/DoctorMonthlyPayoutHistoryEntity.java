/*
 * Maps doctor_monthly_payout_history rows. Each row holds one doctor's payout for a vendor and a
 * yearMonthKey, with approved, rejected and video counts, hour detail, a rate spec, and who paid
 * or undid it and when.
 */
package com.cyralor.onerx.service.entity.earning;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "doctor_monthly_payout_history")
public class DoctorMonthlyPayoutHistoryEntity {
    private Integer approvedCount;
    private String doctorId;
    private String hourDetail;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String paidBy;
    private Long paidTimeMillis;
    /**
     * BigDecimal keeps the amount exact in decimal, so sums do not pick up binary floating-point
     * rounding.
     */
    private java.math.BigDecimal payout;
    private String rateSpec;
    private Integer rejectedCount;
    /**
     * undoneBy and undoneTimeMillis are nullable, apart from the paid fields.
     */
    private String undoneBy;
    private Long undoneTimeMillis;
    private String vendorId;
    private Integer videoCount;
    private String yearMonthKey;
}
