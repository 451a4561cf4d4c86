/*
 * Spring Data repository for symptom entities that inherits paging, sorting and specification
 * queries and adds one native name search. Every method runs in a transaction that rolls back on
 * any exception, checked ones included.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.SymptomEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(SymptomRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface SymptomRepository extends PagingAndSortingRepository<SymptomEntity, Integer>, JpaSpecificationExecutor<SymptomEntity> {

    String BEAN_NAME = "symptomRepository";

    /**
     * The argument is bound to LIKE unchanged, so the caller must supply the wildcard: "fev%"
     * matches names starting with "fev", while "fev" matches only that exact name. The count query
     * applies the same filter to size the pages.
     */
    @Query(
            value =
                    "select ds.* from symptoms ds where ds.symptom_name like ?1",
            countQuery =
                    "select count(*) from symptoms ds where ds.symptom_name like ?1",
            nativeQuery = true)
    Page<SymptomEntity> findAllBySymptomNameStartsWith(String query,
                                                              OffsetBasedPageRequest pageRequest);
}
