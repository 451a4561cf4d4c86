/*
 * Maps vendor_secret_history rows, recording a secret issued for a vendor, who created it and
 * when.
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
@Table(name = "vendor_secret_history")
public class VendorSecretHistoryEntity {
    /**
     * The database assigns this id on insert (IDENTITY), so objects not yet saved hold null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String vendorId;
    /** The secret, encrypted with AesUtil. */
    private String secret;
    private String createBy;
    private Long createdTimeMillis;
}
