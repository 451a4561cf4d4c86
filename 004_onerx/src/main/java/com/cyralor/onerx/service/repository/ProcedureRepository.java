/*
 * Spring Data repository for ProcedureEntity rows, which are read from the native tests table,
 * with one paged name search.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.ProcedureEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ProcedureRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface ProcedureRepository
    extends PagingAndSortingRepository<ProcedureEntity, Integer>,
        JpaSpecificationExecutor<ProcedureEntity> {

  public static final String BEAN_NAME = "procedureRepository";

  // The argument goes straight into LIKE, so the caller supplies any wildcards; for example "ab%"
  // matches names beginning with ab. The count query uses the same filter, so the page totals
  // agree with the rows.
  @Query(
      nativeQuery = true,
      value = "select ds.* from tests ds where ds.test_name like ?1",
      countQuery = "select count(*) from tests ds where ds.test_name like ?1")
  public Page<ProcedureEntity> findAllByTestsStartsWith(
      String testName, OffsetBasedPageRequest pageRequest);
}
