/*
 * Adapts a SearchCriteria into a Spring Data JPA Specification over AppointmentEntity, so a
 * repository can run a criteria query from it; building the predicate is handed entirely to the
 * inherited setDefaultPredicates.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.AppointmentEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class AppointmentSpecification extends AbstarctSpecification implements Specification<AppointmentEntity>{

	private static final long serialVersionUID = 1L;
	/**
	 * Final, so the criteria given to the constructor is the one every toPredicate call uses.
	 */
	private final SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<AppointmentEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		return setDefaultPredicates(criteria, root, query, builder);
	}

	public AppointmentSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
