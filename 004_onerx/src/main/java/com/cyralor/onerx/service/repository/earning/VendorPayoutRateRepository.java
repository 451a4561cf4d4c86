package com.cyralor.onerx.service.repository.earning;

import com.cyralor.onerx.service.entity.earning.VendorPayoutRateEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Accessor for the per-vendor rate rows {@link VendorPayoutRateEntity}, each effective from a month.
 */
@Repository(VendorPayoutRateRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorPayoutRateRepository extends PagingAndSortingRepository<VendorPayoutRateEntity, Integer>,
    JpaSpecificationExecutor<VendorPayoutRateEntity> {

    public static final String BEAN_NAME = "vendorPayoutRateRepository";

    // The rate in force for a month: the row with the greatest effective-from month at or before it. Null
    // when the vendor has no rate at or before that month.
    VendorPayoutRateEntity findFirstByVendorIdAndEffectiveFromMonthLessThanEqualOrderByEffectiveFromMonthDesc(
        String vendorId, String yearMonthKey);

    // Full rate history for a vendor, newest first.
    List<VendorPayoutRateEntity> findByVendorIdOrderByEffectiveFromMonthDesc(String vendorId);

    // All rate rows, ordered by vendor then newest first.
    List<VendorPayoutRateEntity> findAllByOrderByVendorIdAscEffectiveFromMonthDesc();

    // The vendor's rate row effective from the given month.
    VendorPayoutRateEntity findByVendorIdAndEffectiveFromMonth(String vendorId, String effectiveFromMonth);

    // The vendor's rate rows, locked for update.
    @Query(value = "select * from vendor_payout_rate where vendor_id = :vendorId for update", nativeQuery = true)
    List<VendorPayoutRateEntity> lockByVendorId(@Param("vendorId") String vendorId);

    // Deletes the vendor's rate row effective from the given month.
    void deleteByVendorIdAndEffectiveFromMonth(String vendorId, String effectiveFromMonth);

    // The vendor's next rate row effective after the given month.
    VendorPayoutRateEntity findFirstByVendorIdAndEffectiveFromMonthGreaterThanOrderByEffectiveFromMonthAsc(
        String vendorId, String effectiveFromMonth);
}
