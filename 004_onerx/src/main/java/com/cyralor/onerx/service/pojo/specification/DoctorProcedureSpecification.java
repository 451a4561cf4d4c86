/*
 * Spring Data JPA Specification for DoctorProcedureReferenceEntity: it holds the SearchCriteria
 * given at construction and produces its predicate by delegating root, query, builder and criteria
 * to the inherited setDefaultPredicates.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorProcedureReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorProcedureSpecification extends AbstarctSpecification implements Specification<DoctorProcedureReferenceEntity>{

	private static final long serialVersionUID = 1L;
	/**
	 * Not final, but only the constructor assigns it in this class.
	 */
	private SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorProcedureReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	public DoctorProcedureSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
