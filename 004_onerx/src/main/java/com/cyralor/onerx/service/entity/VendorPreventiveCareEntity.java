/*
 * Maps vendor_preventive_care rows. Each row is a named preventive-care item for a vendor, with a
 * category, frequency, gender and an age range.
 */
package com.cyralor.onerx.service.entity;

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
@Entity(name = "vendor_preventive_care")
@Table(name = "vendor_preventive_care")
public class VendorPreventiveCareEntity {
    private String frequency;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String vendorId;
    private String name;
    private String category;
    private String gender;
    /**
     * Both bounds are boxed Integers, so either end of the range can be null.
     */
    private Integer minAge;
    private Integer maxAge;
}
