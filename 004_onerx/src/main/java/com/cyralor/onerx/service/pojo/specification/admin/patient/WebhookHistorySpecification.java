/*
 * Builds the JPA filter for querying webhook audit history rows: Spring Data calls toPredicate,
 * which passes the stored search criteria and the query objects to the inherited
 * setDefaultPredicates and returns its result unchanged. The criteria is fixed when the object is
 * built, so each different search needs a new instance.
 */
package com.cyralor.onerx.service.pojo.specification.admin.patient;

import com.cyralor.onerx.service.entity.WebhookAuditHistoryEntity;
import com.cyralor.onerx.service.pojo.specification.AbstarctSpecification;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class WebhookHistorySpecification extends AbstarctSpecification
    implements Specification<WebhookAuditHistoryEntity> {

  private static final long serialVersionUID = 1L;

  private final SearchCriteria criteria;

  @Override
  public Predicate toPredicate(
      @NonNull final Root<WebhookAuditHistoryEntity> root,
      @NonNull final CriteriaQuery<?> query,
      @NonNull final CriteriaBuilder builder) {
    // Lombok @NonNull puts a null check on each parameter, so a null root, query or builder throws
    // NullPointerException before this call runs.
    return setDefaultPredicates(criteria, root, query, builder);
  }

  public WebhookHistorySpecification(final SearchCriteria criteria) {
    super();
    this.criteria = criteria;
  }
}
