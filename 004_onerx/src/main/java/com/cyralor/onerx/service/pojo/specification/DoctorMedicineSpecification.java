/*
 * Builds JPA Criteria predicates for DoctorMedicineReferenceEntity from a SearchCriteria, acting
 * as a Spring Data Specification whose single method delegates to the parent's
 * setDefaultPredicates.
 */
package com.cyralor.onerx.service.pojo.specification;

import com.cyralor.onerx.service.entity.DoctorMedicineReferenceEntity;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.springframework.data.jpa.domain.Specification;

public class DoctorMedicineSpecification  extends AbstarctSpecification implements Specification<DoctorMedicineReferenceEntity>{

	private static final long serialVersionUID = 1L;
	private SearchCriteria criteria;
	
	@Override
	public Predicate toPredicate(@NonNull Root<DoctorMedicineReferenceEntity> root, @NonNull CriteriaQuery<?> query, @NonNull CriteriaBuilder builder) {
		
		return setDefaultPredicates(criteria, root, query, builder);
	}
	
	/**
	 * super() runs the parent's no-argument constructor before the criteria is stored; the
	 * criteria object is kept by reference, not copied.
	 */
	public DoctorMedicineSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}

}
