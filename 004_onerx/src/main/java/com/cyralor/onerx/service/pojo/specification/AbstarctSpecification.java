/*
 * Base for JPA specifications that maps one SearchCriteria onto a Criteria API predicate on the
 * root entity. The criteria's key names the attribute, its operation picks the comparison and its
 * value is the operand; the method is protected, for subclasses.
 */
package com.cyralor.onerx.service.pojo.specification;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Turns one SearchCriteria into the predicate its operation names.
 */
public abstract class AbstarctSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T> Predicate setDefaultPredicates(SearchCriteria criteria, Root<T> root, CriteriaQuery<?> query,
            CriteriaBuilder builder) {
        // No criteria or no key yields null, meaning this criteria contributes no predicate.
        if (criteria == null || criteria.getKey() == null) {
            return null;
        }
        Expression path = root.get(criteria.getKey());
        Object value = criteria.getValue();
        // Matching ignores case, so "in" works like "IN"; String.valueOf turns a null operation
        // into "null", which matches no case and falls through to equality.
        switch (String.valueOf(criteria.getOperation()).toUpperCase()) {
            case "IN":
                // The value must be a Collection here and a Comparable in the four comparisons
                // below, otherwise the cast throws ClassCastException.
                return path.in((Collection<?>) value);
            case ">=":
                return builder.greaterThanOrEqualTo(path, (Comparable) value);
            case "<=":
                return builder.lessThanOrEqualTo(path, (Comparable) value);
            case ">":
                return builder.greaterThan(path, (Comparable) value);
            case "<":
                return builder.lessThan(path, (Comparable) value);
            case "LIKE":
                // Case-insensitive contains: value "Para" becomes the pattern "%para%", matched
                // against the lowercased column.
                return builder.like(builder.lower(path), "%" + String.valueOf(value).toLowerCase() + "%");
            case "!=":
                return builder.notEqual(path, value);
            default:
                // Any other operation, including "=", is equality; a null value becomes IS NULL,
                // since SQL equality with null matches no row.
                return value == null ? builder.isNull(path) : builder.equal(path, value);
        }
    }
}
