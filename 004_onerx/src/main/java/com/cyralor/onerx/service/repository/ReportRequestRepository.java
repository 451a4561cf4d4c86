/*
 * Spring Data repository for report requests; each finder filters by report code and returns the
 * newest requests first.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.ReportRequestEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ReportRequestRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface ReportRequestRepository
    extends PagingAndSortingRepository<ReportRequestEntity, String> {

  public static final String BEAN_NAME = "reportRequestRepository";

  // The Pageable sets how many requests come back and from which offset, on top of the fixed
  // newest-first order.
  public List<ReportRequestEntity> findByRequestedByAndReportCodeOrderByRequestedOnDesc(
      String requestedBy, String reportCode, Pageable pageable);

  // Same as the finder above but across all requesters.
  public List<ReportRequestEntity> findByReportCodeOrderByRequestedOnDesc(
      String reportCode, Pageable pageable);

  // Scopes the requests to one vendor instead of one requester.
  public List<ReportRequestEntity> findByVendorIdAndReportCodeOrderByRequestedOnDesc(
      String vendorId, String reportCode, Pageable pageable);
}
