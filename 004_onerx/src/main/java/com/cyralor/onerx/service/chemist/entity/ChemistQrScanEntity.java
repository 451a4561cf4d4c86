/*
 * JPA entity for the chemist_qr_scan table: one scan recorded against a chemist, with the device,
 * the operator's email and the scan time.
 */
package com.cyralor.onerx.service.chemist.entity;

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
@Table(name = "chemist_qr_scan")
public class ChemistQrScanEntity {
    private String chemistId;
    private String deviceId;
    /**
     * There is no generator, so the caller sets the id before saving.
     */
    @Id
    private String id;
    private String operatorEmail;
    private Long scanTimeMillis;
}
