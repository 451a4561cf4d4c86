/*
 * JPA entity for a row of the family_details table. Lombok generates accessors, equality, a
 * builder, and no-arg and all-args constructors. A further constructor fills only the identity
 * fields and creation time.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity(name = "family_details")
@Table(name = "family_details")
public class FamilyDetailEntity {

    @Id
    @Column(name = "id", nullable = false)
    private String id;

    @Column(name = "ext_family_id")
    private String externalFamilyId;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "family_short_name")
    private String shortName;

    /**
     * columnDefinition makes schema generation emit a TEXT column rather than a length-limited
     * VARCHAR, so long histories fit.
     */
    @Column(name = "family_medical_history", columnDefinition = "TEXT")
    private String familyMedicalHistory;

    /**
     * This is a primitive long, so an entity built without setting it stores 0, not null.
     */
    @Column(name = "create_time_millis", nullable = false)
    private long createTimeMillis;

    /**
     * The groupId argument becomes externalFamilyId; shortName and familyMedicalHistory stay null.
     */
    public FamilyDetailEntity(final String fid, final String groupId, final String vendorId, final long currentTimeMillis) {
        this.id = fid;
        this.externalFamilyId = groupId;
        this.vendorId = vendorId;
        this.createTimeMillis = currentTimeMillis;
    }
}
