/*
 * Maps fitness_assessment_item rows: one response and remark for an item code within a section of
 * an assessment, with a creation time.
 */
package com.cyralor.onerx.service.fitness.entity;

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
@Table(name = "fitness_assessment_item")
public class FitnessAssessmentItemEntity {
    /**
     * A plain String, not a JPA relation, so items are linked to an assessment only by matching
     * this value.
     */
    private String assessmentId;
    private Long createTimeMillis;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String itemCode;
    private String remarks;
    private String response;
    private String sectionCode;
}
