/*
 * Spring Data repository for consultation type rows with Integer ids, looked up by code or listed
 * by status string, each call transactional with rollback on any exception.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistConsultationTypeRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistConsultationTypeRepository extends PagingAndSortingRepository<ChemistConsultationTypeEntity, Integer> {

    String BEAN_NAME = "chemistConsultationTypeRepository";

    /**
     * Empty Optional when no code matches; duplicate codes make the query fail.
     */
    Optional<ChemistConsultationTypeEntity> findByCode(String code);

    List<ChemistConsultationTypeEntity> findByStatus(String status);
}
