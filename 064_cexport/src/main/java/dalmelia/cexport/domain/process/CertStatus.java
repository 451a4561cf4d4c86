package dalmelia.cexport.domain.process;

import dalmelia.cexport.domain.vehicle.VehicleStage;

/**
 * 목록 "인증" 컬럼 — VehicleStage (차량 단계) 를 환산한 값.
 *
 * waiting(대기) / processing(진행) / done(완료)
 *   - BEFORE_REPORT      → waiting    (대기)
 *   - BEFORE_CERTIFICATE → processing (진행)
 *   - COMPLETED          → done       (완료)
 *   - 그 외 단계         → waiting    (대기)
 */
public enum CertStatus {
    WAITING("대기"),
    IN_PROGRESS("진행"),
    DONE("완료");

    private final String label;

    CertStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only BEFORE_CERTIFICATE and COMPLETED move past WAITING. Every other stage, including ones
     * added later, falls to WAITING. A null stage throws in the switch.
     */
    public static CertStatus from(VehicleStage stage) {
        return switch (stage) {
            case BEFORE_REPORT -> WAITING;
            case BEFORE_CERTIFICATE -> IN_PROGRESS;
            case COMPLETED -> DONE;
            default -> WAITING;
        };
    }

    /**
     * These lowercase strings go in the list column. In-progress is spelled "processing", not the
     * constant's name.
     */
    public String toStatusString() {
        return switch (this) {
            case WAITING -> "waiting";
            case IN_PROGRESS -> "processing";
            case DONE -> "done";
        };
    }
}
