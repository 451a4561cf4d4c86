/*
 * JPA entity recording one run of a named job in the job_run table: its scope, trigger, status,
 * timing, progress counters and any error text. Lombok supplies accessors, equality, a builder and
 * both constructors.
 */
package com.cyralor.onerx.service.entity;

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
@Table(name = "job_run")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobRunEntity {

    /**
     * The database identity column assigns the id on insert, so it is null on a new entity until
     * it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "job_name", nullable = false, length = 64)
    private String jobName;

    /**
     * Business day and scope bounds are strings capped at 10 characters.
     */
    @Column(name = "business_day", length = 10)
    private String businessDay;

    @Column(name = "scope_from", length = 10)
    private String scopeFrom;

    @Column(name = "scope_to", length = 10)
    private String scopeTo;

    @Column(name = "scope_vendor_id")
    private String scopeVendorId;

    @Column(name = "trigger_type", nullable = false, length = 20)
    private String triggerType;

    @Column(name = "status", nullable = false, length = 20)
    private String status;

    @Column(name = "requested_by")
    private String requestedBy;

    @Column(name = "started_on", nullable = false)
    private Long startedOn;

    /**
     * finishedOn is nullable, unlike startedOn, so a row can exist without a finish time.
     */
    @Column(name = "finished_on")
    private Long finishedOn;

    /**
     * These counters are primitive ints, so they default to 0 when unset and are never null.
     */
    @Column(name = "targets_total", nullable = false)
    private int targetsTotal;

    @Column(name = "targets_done", nullable = false)
    private int targetsDone;

    @Column(name = "targets_failed", nullable = false)
    private int targetsFailed;

    @Column(name = "units_written", nullable = false)
    private int unitsWritten;

    @Column(name = "error_message", columnDefinition = "text")
    private String errorMessage;

    @Column(name = "host", length = 128)
    private String host;
}
