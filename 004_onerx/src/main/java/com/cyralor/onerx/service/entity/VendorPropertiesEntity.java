/*
 * Maps vendor_properties rows: one named property value for a vendor, keyed by a String id.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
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
@Table(name = "vendor_properties")
public class VendorPropertiesEntity {
    /**
     * Not generated, so each property row needs its id set before it is saved.
     */
    @Id
    private String id;
    private String vendorId;
    private String propertyName;
    private String propertyValue;
}
