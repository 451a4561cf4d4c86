/*
 * Maps fitness_document rows: a file name and URL of a given type for an assessment, with a review
 * status, remark, reviewer and review time.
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
@Table(name = "fitness_document")
public class FitnessDocumentEntity {
    /**
     * Plain String link to an assessment; JPA does not check or load it.
     */
    private String assessmentId;
    private Long createTimeMillis;
    private String docType;
    private String fileName;
    private String fileUrl;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String reviewRemark;
    private String reviewStatus;
    private String reviewedBy;
    private Long reviewedTimeMillis;
}
