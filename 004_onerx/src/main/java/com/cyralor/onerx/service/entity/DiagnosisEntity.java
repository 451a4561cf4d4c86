/*
 * Maps the diagnosis table to a JPA entity with a Lombok builder, both constructors and accessors;
 * dynamic SQL skips unset or unchanged columns.
 */
package com.cyralor.onerx.service.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity(name = "diagnosis")
@Table(name = "diagnosis")
@DynamicUpdate
@DynamicInsert
public class DiagnosisEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The primitive int key reads 0 until the provider assigns a value using its AUTO strategy.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    private int id;

    @Column(name = "diagnosis_name")
    private String diagnosisName;
}
