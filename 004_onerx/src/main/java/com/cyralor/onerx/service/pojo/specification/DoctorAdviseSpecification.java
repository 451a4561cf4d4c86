/*
 * Turns a SearchCriteria into a JPA Criteria predicate over DoctorAdviseReferenceEntity for Spring
 * Data repositories, reusing the predicate building shared through the parent class.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorAdviseReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorAdviseSpecification extends AbstarctSpecification implements Specification<DoctorAdviseReferenceEntity>{

	/**
	 * Spring Data's Specification extends Serializable, hence the version id.
	 */
	private static final long serialVersionUID = 1L;
	private SearchCriteria criteria;
	
	/**
	 * Lombok's NonNull makes a null root, query or builder throw NullPointerException before
	 * anything reaches setDefaultPredicates.
	 */
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorAdviseReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	public DoctorAdviseSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
