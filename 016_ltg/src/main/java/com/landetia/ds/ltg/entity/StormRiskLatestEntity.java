/*
 * Maps the fid and coarse_time columns of fl.storm_risk_all_latest to a cacheable JPA entity, with
 * Lombok generating the accessors, equals and hashCode; the coarse_time column is exposed as
 * referenceTime.
 */
package com.landetia.ds.ltg.entity;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Cacheable
@Table(schema = "fl", name = "storm_risk_all_latest")
@Data
public class StormRiskLatestEntity implements Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 7137407857904016691L;

    @Id
    @Column(name = "fid")
    private Integer fid;

    @Column(name = "coarse_time", nullable = false)
    private LocalDateTime referenceTime;
}
