/*
 * Company-scoped repository for the owner ID-card records attached to a vehicle, listed in
 * sortOrder.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleOwnerIdCard;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VehicleOwnerIdCardRepository extends JpaRepository<VehicleOwnerIdCard, Long> {

    List<VehicleOwnerIdCard> findByCompanyIdAndVehicleIdOrderBySortOrderAsc(
            Long companyId, Long vehicleId);

    Optional<VehicleOwnerIdCard> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * Counts the cards on one vehicle.
     */
    long countByCompanyIdAndVehicleId(Long companyId, Long vehicleId);
}
