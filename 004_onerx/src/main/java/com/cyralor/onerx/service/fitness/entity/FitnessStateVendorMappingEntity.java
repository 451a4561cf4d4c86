/*
 * Maps fitness_state_vendor_mapping rows, linking a state and chemist to a vendor, with an active
 * flag and create and update audit fields.
 */
package com.cyralor.onerx.service.fitness.entity;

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
@Table(name = "fitness_state_vendor_mapping")
public class FitnessStateVendorMappingEntity {
    /**
     * A boxed Boolean, so null is a third value distinct from false.
     */
    private Boolean active;
    private String chemistId;
    private String createBy;
    private Long createTimeMillis;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String state;
    private String updateBy;
    private Long updateTimeMillis;
    private String vendorId;
}
