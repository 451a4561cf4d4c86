/*
 * Builds the JPA filter for querying patient vitals rows: Spring Data calls toPredicate, which
 * passes the stored search criteria with the root, query and builder to the inherited
 * setDefaultPredicates and returns that predicate as is. The criteria is set once in the
 * constructor, so each search needs its own instance.
 */
package com.cyralor.onerx.service.pojo.specification.patient;

import com.cyralor.onerx.service.entity.PatientVitalsEntity;
import com.cyralor.onerx.service.pojo.specification.AbstarctSpecification;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class PatientVitalsSpecification extends AbstarctSpecification
    implements Specification<PatientVitalsEntity> {

  private static final long serialVersionUID = 1L;

  private final SearchCriteria criteria;

  @Override
  public Predicate toPredicate(
      @NonNull final Root<PatientVitalsEntity> root,
      @NonNull final CriteriaQuery<?> query,
      @NonNull final CriteriaBuilder builder) {
    // Lombok @NonNull adds null checks, so a null root, query or builder throws
    // NullPointerException before this call.
    return setDefaultPredicates(criteria, root, query, builder);
  }

  public PatientVitalsSpecification(final SearchCriteria criteria) {
    super();
    this.criteria = criteria;
  }
}
