package dalmelia.cexport.domain.process;

import dalmelia.cexport.domain.vehicle.VehicleStage;

/**
 * 목록 "말소" 컬럼.
 *
 * <ul>
 *   <li>waiting    (대기): BEFORE_DEREGISTRATION 단계 + 말소증 인쇄 안 함</li>
 *   <li>processing (진행): BEFORE_DEREGISTRATION 단계 + 말소증 인쇄함</li>
 *   <li>done       (완료): 그 외 단계</li>
 * </ul>
 */
public enum MalsoStatus {
    WAITING("대기"),
    IN_PROGRESS("진행"),
    DONE("완료");

    private final String label;

    MalsoStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null or any other stage gives DONE. The printed flag matters only in
     * BEFORE_DEREGISTRATION.
     */
    public static MalsoStatus from(VehicleStage stage, boolean malsoPrinted) {
        if (stage != VehicleStage.BEFORE_DEREGISTRATION) return DONE;
        return malsoPrinted ? IN_PROGRESS : WAITING;
    }
}
