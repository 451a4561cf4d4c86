/*
 * Maps vendor_api_key_history rows, recording an API key issued for a vendor, who created it and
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
@Table(name = "vendor_api_key_history")
public class VendorApiKeyHistoryEntity {
    /**
     * Filled by the database on insert (IDENTITY).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String vendorId;
    /**
     * Each issued key is its own row, so a vendor can have many entries here.
     */
    private String apiKey;
    private String createBy;
    private Long createdTimeMillis;
}
