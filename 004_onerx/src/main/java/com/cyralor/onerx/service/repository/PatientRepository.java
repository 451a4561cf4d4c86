/*
 * Spring Data repository for patients keyed by a String id, where every custom finder is scoped to
 * a vendor.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PatientRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PatientRepository extends PagingAndSortingRepository<PatientEntity, String>, JpaSpecificationExecutor<PatientEntity> {
    String BEAN_NAME = "patientRepository";

    /**
     * Returns a list because one remote patient id may map to several rows within a vendor.
     */
    List<PatientEntity> findByVendorIdAndRemotePatientId(String vendorId, String remotePatientId);

    /**
     * Finds the id only within the vendor, so an id stored under another vendor gives an empty
     * result.
     */
    Optional<PatientEntity> findByVendorIdAndId(String vendorId, String id);

    Optional<List<PatientEntity>> findByGroupIdAndVendorId(String groupId, String vendorId);

    List<PatientEntity> findByVendorIdAndPhone(String vendorId, String phone);

    /**
     * Requires an exact match on all four values; the list is empty when any of them differs.
     */
    List<PatientEntity> findByVendorIdAndPhoneAndFirstNameAndLastName(String vendorId, String phone, String firstName, String lastName);

}
