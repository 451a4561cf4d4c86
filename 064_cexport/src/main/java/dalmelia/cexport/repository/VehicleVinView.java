package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleStage;

/**
 * 차량 식별 필드(id·VIN·단계·번호판)만 담은 projection.
 */
public interface VehicleVinView {

    /**
     * Getter names must match Vehicle attribute names for the projection to bind.
     */
    Long getId();

    String getVin();

    VehicleStage getStage();

    String getPlateNo();
}
