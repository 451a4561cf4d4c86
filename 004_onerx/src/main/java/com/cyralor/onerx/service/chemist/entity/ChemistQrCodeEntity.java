/*
 * JPA entity for the chemist_qr_code table. It holds a chemist's QR token and an active flag, and
 * keeps the previous token beside a time until which that token is recorded as valid.
 */
package com.cyralor.onerx.service.chemist.entity;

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
@Table(name = "chemist_qr_code")
public class ChemistQrCodeEntity {
    private Boolean active;
    private String chemistId;
    private String createBy;
    private Long createTimeMillis;
    /**
     * The database assigns the id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String previousToken;
    private Long previousTokenValidUntil;
    private String token;
}
