/*
 * Static factories that return Spring Data specifications over doctor performance analytics rows,
 * sorted by newest start time first. Both factories keep only rows with positive assigned orders
 * and positive login time. Each can also limit rows to a time window. Each can inner-join the
 * doctor entity to filter by doctor id or by vendor id.
 */
package com.cyralor.onerx.service.pojo.specification.analytics;

import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.analytics.DoctorPerformanceAnalyticsEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;

public class DoctorPerformanceAnalyticsSpecifications {

  public static Specification<DoctorPerformanceAnalyticsEntity> latestByDoctorId(
      final String doctorId, final Long startTime, final Long endTime) {

    return (root, query, cb) -> {
      // The sort order is set on the query itself, not added as a predicate.
      query.orderBy(cb.desc(root.get("startTime")));
      List<Predicate> predicates = new ArrayList<>();
      // A null or blank doctorId skips the join, so rows for every doctor match.
      if (StringUtils.isNotBlank(doctorId)) {
        Join<DoctorPerformanceAnalyticsEntity, DoctorEntity> doctorJoin =
            root.join("doctorEntity", JoinType.INNER);
        predicates.add(cb.equal(doctorJoin.get("id"), doctorId));
      }
      predicates.add(cb.greaterThan(root.get("assignedOrders"), 0));
      predicates.add(cb.greaterThan(root.get("loginTimeMS"), 0));

      // The window applies only when both bounds are given. It is inclusive: startTime is checked
      // against the lower bound and endTime against the upper. A row spanning 100 to 200 matches
      // window 100..200 but not 100..199.
      if (null != startTime && null != endTime) {
        predicates.add(cb.greaterThanOrEqualTo(root.get("startTime"), startTime));
        predicates.add(cb.lessThanOrEqualTo(root.get("endTime"), endTime));
      }

      return cb.and(predicates.toArray(new Predicate[0]));
    };
  }

  public static Specification<DoctorPerformanceAnalyticsEntity> allLatest(
      final Long startTime, final Long endTime, final String vendorId) {
    return (root, query, cb) -> {
      query.orderBy(cb.desc(root.get("startTime")));

      List<Predicate> predicates = new ArrayList<>();
      predicates.add(cb.greaterThan(root.get("assignedOrders"), 0));
      predicates.add(cb.greaterThan(root.get("loginTimeMS"), 0));

      if (null != startTime && null != endTime) {
        predicates.add(cb.greaterThanOrEqualTo(root.get("startTime"), startTime));
        predicates.add(cb.lessThanOrEqualTo(root.get("endTime"), endTime));
      }

      // Because the join is inner, rows with no linked doctor drop out once a vendor is given.
      if (StringUtils.isNotBlank(vendorId)) {
        Join<DoctorPerformanceAnalyticsEntity, DoctorEntity> doctorJoin =
            root.join("doctorEntity", JoinType.INNER);
        predicates.add(cb.equal(doctorJoin.get("vendorId"), vendorId));
      }

      return cb.and(predicates.toArray(new Predicate[0]));
    };
  }
}
