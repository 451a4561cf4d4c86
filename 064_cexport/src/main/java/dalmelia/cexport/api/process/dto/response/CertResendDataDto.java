/*
 * Assembles the data needed to send a certificate application again. Shared shipping, cost and
 * payment settings are read from one base application, while the vehicle list is built from a
 * batch of applications. The code never checks that base is part of the batch, and each vehicle
 * row comes from its own application's vehicle.
 */
package dalmelia.cexport.api.process.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.api.process.DeclaredAmounts;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.vehicle.Vehicle;

import java.math.BigDecimal;
import java.util.List;

public record CertResendDataDto(
    Long certApplicationId,
    Long buyerId,

    String customsAgent,
    String shipType,
    String exportPort,
    String terms,
    String currency,

    java.math.BigDecimal freight,
    java.math.BigDecimal insurance,
    java.math.BigDecimal otherCost,

    String freightCurrency,
    String insuranceCurrency,
    String otherCostCurrency,

    String containerNo,
    String sealNo,
    String destination,
    String vehicleLocation,
    String yardIn,
    String lashing,
    String cyGateIn,
    String paymentMethod,
    String paymentTerms,
    String lcNumberDate,
    String deliveryTerms,
    String remark,

    boolean includeEnglishReg,

    List<VehicleItem> vehicles
) {
    /**
     * One row per application in the batch, in batch order. The four shipper fields are null
     * together when the vehicle has no shipper.
     */
    public record VehicleItem(
        Long vehicleId,
        String plateNo,
        String vehicleName,
        Integer year,
        String vin,
        BigDecimal amount,
        Integer weight,
        BigDecimal vehicleFreight,

        Long shipperId,
        String shipper,
        String shipperBrokerKey,
        String shipperBrokerName
    ) {}

    /**
     * Base, batch, each application and each application's vehicle must be non-null. An empty
     * batch gives an empty vehicle list.
     */
    public static CertResendDataDto from(CertApplication base, List<CertApplication> batch) {
        List<VehicleItem> items = batch.stream()
            .map(app -> {
                Vehicle v = app.getVehicle();
                // Joins make and model with a space, then trims. A null make with model X yields
                // X, and both null yields an empty string.
                String name = ((v.getMake() == null ? "" : v.getMake()) + " "
                    + (v.getModel() == null ? "" : v.getModel())).trim();
                // The amount comes from DeclaredAmounts.of using both the application and the
                // vehicle. Freight is taken per application, not from base.
                return new VehicleItem(
                    v.getId(),
                    v.getPlateNo(),
                    name,
                    v.getYear(),
                    v.getVin(),
                    DeclaredAmounts.of(app, v),
                    v.getWeightKg(),
                    app.getVehicleFreight(),
                    v.getShipper() != null ? v.getShipper().getId() : null,
                    v.getShipper() != null ? v.getShipper().getName() : null,
                    v.getShipper() != null ? BrokerKeyRef.of(v.getShipper().getCustomsBrokerKey()) : null,
                    v.getShipper() != null ? v.getShipper().getCustomsBrokerName() : null
                );
            })
            .toList();

        // Every header value, including costs and their currencies, is copied from base. shipType
        // is sent as the enum constant name, or null.
        return new CertResendDataDto(
            base.getId(),
            base.getBuyer() != null ? base.getBuyer().getId() : null,

            base.getCustomsAgent(),
            base.getShipType() == null ? null : base.getShipType().name(),
            base.getExportPort(),
            base.getTerms(),
            base.getCurrency(),

            base.getFreight(),
            base.getInsurance(),
            base.getOtherCost(),
            base.getFreightCurrency(),
            base.getInsuranceCurrency(),
            base.getOtherCostCurrency(),
            base.getContainerNo(),
            base.getSealNo(),
            base.getDestination(),
            base.getVehicleLocation(),
            base.getYardIn(),
            base.getLashing(),
            base.getCyGateIn(),
            base.getPaymentMethod(),
            base.getPaymentTerms(),
            base.getLcNumberDate(),
            base.getDeliveryTerms(),
            base.getRemark(),

            base.isIncludeEnglishReg(),

            items
        );
    }
}
