/*
 * Lets a repository filter DoctorInvestigationReferenceEntity rows with a SearchCriteria: the
 * criteria is kept at construction and, when Spring Data asks for a predicate, handed to the
 * inherited setDefaultPredicates.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorInvestigationReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorInvestigationSpecification extends AbstarctSpecification implements Specification<DoctorInvestigationReferenceEntity>{

	private static final long serialVersionUID = 1L;
	private SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorInvestigationReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		// Returns the inherited helper's predicate as is; this class adds no conditions of its
		// own.
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	public DoctorInvestigationSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
