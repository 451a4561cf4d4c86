/*
 * Spring Data repository for DoctorStatisticsEntity keyed by String, offering CRUD, paging,
 * sorting and specification queries, each in a transaction rolled back on any Exception; BEAN_NAME
 * is its registered bean name.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.service.entity.analytics.DoctorStatisticsEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorStatisticsEntityRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorStatisticsEntityRepository extends PagingAndSortingRepository<DoctorStatisticsEntity, String>, JpaSpecificationExecutor<DoctorStatisticsEntity> {
    String BEAN_NAME = "doctorStatisticsEntityRepository";
}
