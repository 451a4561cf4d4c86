/*
 * Maps vendor_one_time rows: a vendor's property code, name and value, with an Integer sequence
 * and a database-assigned id.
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
@Entity
@Table(name = "vendor_one_time")
public class VendorOneTimeEntity {
    /**
     * Assigned on insert (IDENTITY).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String propertyCode;
    private String propertyName;
    private String propertyValue;
    /**
     * A boxed Integer, so rows without a sequence hold null.
     */
    private Integer sequence;
    private String vendorId;
}
