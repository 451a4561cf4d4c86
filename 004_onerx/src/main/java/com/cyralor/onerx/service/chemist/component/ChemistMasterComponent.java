/*
 * Manages two lookup tables, specializations and consultation types. The list methods return only
 * rows with status ACTIVE, the add methods reject blank input and duplicates and save new rows as
 * ACTIVE, and the get methods throw UserInputException for an unknown id. Writes run in
 * transactions that roll back on any exception, checked ones included. Specializations can also be
 * renamed or given a new status.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationTypeRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistSpecializationRepository;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(ChemistMasterComponent.BEAN_NAME)
public class ChemistMasterComponent {

	private static final Logger log = LogManager.getLogger(ChemistMasterComponent.class);

	public static final String BEAN_NAME = "chemistMasterComponent";

	@Resource(name = "chemistSpecializationRepository")
	private ChemistSpecializationRepository specRepository;

	@Resource(name = "chemistConsultationTypeRepository")
	private ChemistConsultationTypeRepository typeRepository;

	public List<ChemistSpecializationEntity> listSpecializations() {
		// Only ACTIVE rows are returned; a row given another status through updateSpecialization
		// drops out of this list.
		return specRepository.findByStatus("ACTIVE");
	}

	@Transactional(rollbackFor = Exception.class)
	public ChemistSpecializationEntity addSpecialization(final String name) throws UserInputException {
		if (StringUtils.isBlank(name)) {
			throw new UserInputException("Specialization name required");
		}
		// Duplicates are found by exact name through findByName, and the check and the save run in
		// one transaction.
		if (specRepository.findByName(name).isPresent()) {
			throw new UserInputException("Specialization already exists: " + name);
		}
		return specRepository.save(ChemistSpecializationEntity.builder().name(name).status("ACTIVE").build());
	}

	@Transactional(rollbackFor = Exception.class)
	public ChemistSpecializationEntity updateSpecialization(final Integer id, final String name, final String status) throws UserInputException {
		final ChemistSpecializationEntity e = specRepository.findById(id)
				.orElseThrow(() -> new UserInputException("Specialization not found: " + id));
		// A blank name or status leaves that field unchanged, so passing both blank just saves the
		// row again; a non-blank status is stored as given.
		if (StringUtils.isNotBlank(name)) {
			e.setName(name);
		}
		if (StringUtils.isNotBlank(status)) {
			e.setStatus(status);
		}
		return specRepository.save(e);
	}

	public ChemistSpecializationEntity getSpecializationRequired(final Integer id) throws UserInputException {
		// Looks up by id regardless of status, so an inactive specialization is still returned.
		return specRepository.findById(id).orElseThrow(() -> new UserInputException("Specialization not found: " + id));
	}

	public List<ChemistConsultationTypeEntity> listConsultationTypes() {
		return typeRepository.findByStatus("ACTIVE");
	}

	@Transactional(rollbackFor = Exception.class)
	public ChemistConsultationTypeEntity addConsultationType(final String code, final String name) throws UserInputException {
		if (StringUtils.isBlank(code) || StringUtils.isBlank(name)) {
			throw new UserInputException("code and name required");
		}
		// Uniqueness is checked by code only, so two types may share a name.
		if (typeRepository.findByCode(code).isPresent()) {
			throw new UserInputException("Consultation type already exists: " + code);
		}
		return typeRepository.save(ChemistConsultationTypeEntity.builder().code(code).name(name)
				.status("ACTIVE").build());
	}

	public ChemistConsultationTypeEntity getConsultationTypeRequired(final Integer id) throws UserInputException {
		return typeRepository.findById(id).orElseThrow(() -> new UserInputException("Consultation type not found: " + id));
	}
}
