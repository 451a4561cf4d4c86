package dalmelia.cexport.domain.vehicle;

/**
 * 차량의 현재 진행 단계를 나타내는 카테고리.
 */
public enum VehicleStage {
    /**
     * ordinal() follows declaration order, so reordering or inserting constants shifts it.
     */
    BEFORE_DEREGISTRATION,
    BEFORE_REPORT,
    BEFORE_CERTIFICATE,
    COMPLETED,
    CANCELED
}
