package com.cyralor.onerx.service.repository.earning;

import com.cyralor.onerx.service.entity.earning.DoctorMonthlyPayoutEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Accessor for the monthly doctor payout rows {@link DoctorMonthlyPayoutEntity}, keyed by vendor and month.
 */
@Repository(DoctorMonthlyPayoutRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorMonthlyPayoutRepository extends PagingAndSortingRepository<DoctorMonthlyPayoutEntity, Integer>,
    JpaSpecificationExecutor<DoctorMonthlyPayoutEntity> {

    public static final String BEAN_NAME = "doctorMonthlyPayoutRepository";

    /**
     * Payout rows of every vendor for one month. Not locked, unlike the ordered per-vendor lookup
     * below.
     */
    List<DoctorMonthlyPayoutEntity> findByYearMonthKey(String yearMonthKey);

    // Every payout row a vendor has for one month.
    List<DoctorMonthlyPayoutEntity> findByVendorIdAndYearMonthKey(String vendorId, String yearMonthKey);

    // True once a vendor has at least one payout row for one month.
    boolean existsByVendorIdAndYearMonthKey(String vendorId, String yearMonthKey);

    // Every payout row of a set of doctors for one month, across all vendors.
    List<DoctorMonthlyPayoutEntity> findByYearMonthKeyAndDoctorIdIn(String yearMonthKey, Collection<String> doctorIds);

    // The distinct (vendor, month) pairs that have a payout row. Each row is [vendorId, yearMonthKey].
    @Query("select distinct p.vendorId, p.yearMonthKey from DoctorMonthlyPayoutEntity p")
    List<Object[]> findPaidVendorMonths();

    // The vendors that have a payout row for one month.
    @Query("select distinct p.vendorId from DoctorMonthlyPayoutEntity p where p.yearMonthKey = :yearMonthKey")
    List<String> findPaidVendorIdsByYearMonthKey(@Param("yearMonthKey") String yearMonthKey);

    // The months a vendor has payout rows for.
    @Query("select distinct p.yearMonthKey from DoctorMonthlyPayoutEntity p where p.vendorId = :vendorId")
    List<String> findPaidMonthsByVendorId(@Param("vendorId") String vendorId);

    // Loads every payout row of a (vendor, month), oldest first, under a pessimistic write lock.
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<DoctorMonthlyPayoutEntity> findByVendorIdAndYearMonthKeyOrderByIdAsc(String vendorId, String yearMonthKey);
}
