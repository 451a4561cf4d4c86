/*
 * Wraps a SearchCriteria as a Spring Data JPA Specification for DoctorDiagnosisReferenceEntity
 * queries; the constructor stores the criteria, and toPredicate passes it with the query context
 * to the inherited setDefaultPredicates.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorDiagnosisReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorDiagnosticSpecification extends AbstarctSpecification implements Specification<DoctorDiagnosisReferenceEntity>{

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the constructor in this class, and read on each toPredicate call.
	 */
	private SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorDiagnosisReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	public DoctorDiagnosticSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
