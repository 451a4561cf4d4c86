/*
 * Carries the OCR result for a malso document: the parsed date, VIN and plate, the stored file
 * key, and how the document matched an existing vehicle. All fields are final, so the two
 * with-methods return a new instance and leave this one unchanged. The shorter constructors fill
 * the missing parts with null.
 */
package dalmelia.cexport.api.process.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "말소증 OCR 파싱 결과")
public class MalsoDocOcrResponse {

    @Schema(description = "말소 완료일 (yyyy-MM-dd)", example = "2026-04-10")
    private final String malsoDate;

    @Schema(description = "차대번호 (VIN) — 매칭되면 실제 등록 차량의 VIN", example = "KMHDN41BP8U123456")
    private final String vin;

    @Schema(description = "차량번호", example = "12가1234")
    private final String plateNo;

    @Schema(description = "말소증 파일 S3 키 (말소 완료 처리 시 전달)", example = "malso-docs/1/2026/05/uuid.pdf")
    private final String malsoDocKey;

    @Schema(description = "매칭된 차량 id (없으면 null)")
    private final Long matchedVehicleId;

    /**
     * A plain string, not an enum; the no-match constructor sets NONE, and other values come from
     * callers.
     */
    @Schema(description = "매칭 상태 — COMPLETABLE(말소 처리 가능) / ALREADY_DONE(이미 말소 완료) / NONE(일치 차량 없음)")
    private final String matchStatus;

    @Schema(description = "매칭된 차량의 차량번호 (안내 메시지용)")
    private final String matchedPlateNo;

    @Schema(description = "말소증에서 함께 읽은 차량 제원 — 말소 완료 시 그대로 돌려보내면 빈 칸만 채운다")
    private final MalsoVehicleInfo vehicleInfo;

    /** vehicleInfo 없는 생성자 */
    public MalsoDocOcrResponse(String malsoDate, String vin, String plateNo, String malsoDocKey,
                               Long matchedVehicleId, String matchStatus, String matchedPlateNo) {
        this(malsoDate, vin, plateNo, malsoDocKey, matchedVehicleId, matchStatus, matchedPlateNo, null);
    }

    /** 매칭 없는 기본 결과 */
    public MalsoDocOcrResponse(String malsoDate, String vin, String plateNo, String malsoDocKey) {
        // Sets matchStatus to NONE and leaves the matched id, matched plate and vehicleInfo null.
        this(malsoDate, vin, plateNo, malsoDocKey, null, "NONE", null, null);
    }

    /** malsoDocKey만 교체한 사본 */
    public MalsoDocOcrResponse withMalsoDocKey(String newKey) {
        // Every other field is carried over unchanged, including the same vehicleInfo reference,
        // which is shared rather than copied.
        return new MalsoDocOcrResponse(malsoDate, vin, plateNo, newKey,
                matchedVehicleId, matchStatus, matchedPlateNo, vehicleInfo);
    }

    /** vehicleInfo 동봉한 사본 */
    public MalsoDocOcrResponse withVehicleInfo(MalsoVehicleInfo info) {
        return new MalsoDocOcrResponse(malsoDate, vin, plateNo, malsoDocKey,
                matchedVehicleId, matchStatus, matchedPlateNo, info);
    }
}
