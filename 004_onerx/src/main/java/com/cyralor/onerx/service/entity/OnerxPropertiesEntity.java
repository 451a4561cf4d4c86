/*
 * Holds one property name, code and value per row, keyed by a database-generated id.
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

/**
 * Entity representing the onerx_properties table
 */
@Entity
@Table(name = "onerx_properties")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class OnerxPropertiesEntity {

    /**
     * With IDENTITY the database assigns the id on insert, so an unsaved entity's primitive int id
     * reads 0, not null.
     */
    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    @Column(name = "property_name", nullable = false)
    private String propertyName;

    @Column(name = "property_code", nullable = false)
    private String propertyCode;

    /**
     * The TEXT column allows values longer than a typical VARCHAR limit.
     */
    @Column(name = "property_value", nullable = false, columnDefinition = "TEXT")
    private String propertyValue;
}
