/*
 * Spring Data repository for a vendor's preventive care entries with Integer ids, offering
 * vendor-wide, per-id and gender-and-age filtered lookups, each in a transaction rolled back on
 * any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorPreventiveCareEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorPreventiveCareRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorPreventiveCareRepository extends
		PagingAndSortingRepository<VendorPreventiveCareEntity, Integer>, JpaSpecificationExecutor<VendorPreventiveCareEntity> {
		
	public static final String BEAN_NAME = "vendorPreventiveCareRepository";

	public List<VendorPreventiveCareEntity> findAllByVendorId(final String vendorId);
	
	/**
	 * Keeps rows with maxAge >= ?3 and minAge <= ?4; passing the same age twice keeps rows whose
	 * band includes it, so 40 matches a 35 to 45 row but not 18 to 30. Results sort by category,
	 * then name.
	 */
	@Query("SELECT vpc FROM vendor_preventive_care vpc WHERE vpc.vendorId = ?1 AND vpc.gender = ?2 AND vpc.maxAge >= ?3 AND vpc.minAge <= ?4 order by vpc.category ASC, vpc.name ASC")
    List<VendorPreventiveCareEntity> findByVendorIdAndGenderAndAge(String vendorId, String gender, int age, int patientAge);

	Optional<VendorPreventiveCareEntity> findByVendorIdAndId(final String vendorId, final int id);
}
