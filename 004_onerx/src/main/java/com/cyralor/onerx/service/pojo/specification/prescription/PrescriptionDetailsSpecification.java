/*
 * Builds the JPA filter for querying prescription rows: Spring Data calls toPredicate, which
 * passes the stored search criteria together with the root, query and builder to the inherited
 * setDefaultPredicates and returns its predicate unchanged. The criteria cannot change after
 * construction, so each search needs a new instance.
 */
package com.cyralor.onerx.service.pojo.specification.prescription;

import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.pojo.specification.AbstarctSpecification;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class PrescriptionDetailsSpecification extends AbstarctSpecification
    implements Specification<PrescriptionEntity> {

  private static final long serialVersionUID = 1L;

  private final SearchCriteria criteria;

  @Override
  public Predicate toPredicate(
      @NonNull final Root<PrescriptionEntity> root,
      @NonNull final CriteriaQuery<?> query,
      @NonNull final CriteriaBuilder builder) {
    // Lombok @NonNull checks each parameter, so a null root, query or builder throws
    // NullPointerException first.
    return setDefaultPredicates(criteria, root, query, builder);
  }

  public PrescriptionDetailsSpecification(final SearchCriteria criteria) {
    super();
    this.criteria = criteria;
  }
}
