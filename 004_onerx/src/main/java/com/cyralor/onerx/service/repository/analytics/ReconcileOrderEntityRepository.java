/*
 * Spring Data repository for ReconcileOrderEntity keyed by String. It adds the batchUpsert of
 * ReconcileOrderCustomRepository to CRUD, paging, sorting and specification queries, and each call
 * runs in a transaction rolled back on any Exception.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.service.entity.analytics.ReconcileOrderEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ReconcileOrderEntityRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ReconcileOrderEntityRepository extends PagingAndSortingRepository<ReconcileOrderEntity, String>, JpaSpecificationExecutor<ReconcileOrderEntity>, ReconcileOrderCustomRepository {
    String BEAN_NAME = "reconcileOrderEntityRepository";
}
