/*
 * Filters DoctorSymptomReferenceEntity queries through a Spring Data Specification; the stored
 * SearchCriteria and the query context go to the inherited setDefaultPredicates, which returns the
 * predicate.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorSymptomReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorSymptomsSpecification extends AbstarctSpecification implements Specification<DoctorSymptomReferenceEntity>{

	private static final long serialVersionUID = 1L;
	private SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorSymptomReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		// Lombok null-checks each argument first, so a null root, query or builder fails with
		// NullPointerException here rather than inside the helper.
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	public DoctorSymptomsSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
