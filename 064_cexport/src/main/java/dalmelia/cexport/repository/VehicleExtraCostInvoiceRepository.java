/*
 * Company-scoped repository for per-vehicle extra-cost invoices, each found by company, vehicle
 * and item name; list queries sort by item name.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleExtraCostInvoice;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VehicleExtraCostInvoiceRepository extends JpaRepository<VehicleExtraCostInvoice, Long> {
    List<VehicleExtraCostInvoice> findByCompanyIdAndVehicleIdOrderByItemNameAsc(Long companyId, Long vehicleId);

    /**
     * Batch form for many vehicles at once.
     */
    List<VehicleExtraCostInvoice> findByCompanyIdAndVehicleIdInOrderByItemNameAsc(
            Long companyId, List<Long> vehicleIds);

    Optional<VehicleExtraCostInvoice> findByCompanyIdAndVehicleIdAndItemName(
            Long companyId, Long vehicleId, String itemName);

    /**
     * A derived delete removes every matching row, and it needs an active transaction.
     */
    void deleteByCompanyIdAndVehicleIdAndItemName(Long companyId, Long vehicleId, String itemName);
}
