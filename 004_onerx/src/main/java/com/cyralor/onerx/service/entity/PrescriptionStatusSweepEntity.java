/*
 * JPA entity for a table of sweep state: the last update time, the last run time, a lease owner
 * with the time its lease ends, and a last history id.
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

@Entity
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "prescription_status_sweep")
public class PrescriptionStatusSweepEntity {

    public static final int SINGLETON_ID = 1;

    @Id
    @Column(name = "id", columnDefinition = "TINYINT")
    private Integer id;

    @Column(name = "last_update_time_millis", nullable = false)
    private Long lastUpdateTimeMillis;

    @Column(name = "last_run_millis")
    private Long lastRunMillis;

    @Column(name = "lease_owner")
    private String leaseOwner;

    @Column(name = "lease_until_millis")
    private Long leaseUntilMillis;

    @Column(name = "last_history_id")
    private Long lastHistoryId;
}
