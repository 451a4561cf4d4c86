/*
 * Spring Data repository for payout history rows keyed by an Integer id, with paging, sorting and
 * Specification queries. Its derived finder drops rows that have an undone time and returns the
 * rest for one vendor and month key, in ascending id order.
 */
package com.cyralor.onerx.service.repository.earning;

import com.cyralor.onerx.service.entity.earning.DoctorMonthlyPayoutHistoryEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Accessor for the payout history rows {@link DoctorMonthlyPayoutHistoryEntity}.
 */
@Repository(DoctorMonthlyPayoutHistoryRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorMonthlyPayoutHistoryRepository extends
    PagingAndSortingRepository<DoctorMonthlyPayoutHistoryEntity, Integer>,
    JpaSpecificationExecutor<DoctorMonthlyPayoutHistoryEntity> {

    public static final String BEAN_NAME = "doctorMonthlyPayoutHistoryRepository";

    // The not-undone history rows of a (vendor, month), oldest first.
    List<DoctorMonthlyPayoutHistoryEntity> findByVendorIdAndYearMonthKeyAndUndoneTimeMillisIsNullOrderByIdAsc(
        String vendorId, String yearMonthKey);
}
