/*
 * Carries one vehicle's row in the ship-date lookup response, from id and plate through outcome
 * status, found dates, B/L and declaration numbers, to a readable message. The Lombok all-args
 * constructor takes the fields in declaration order, so reordering or inserting fields changes
 * every call site.
 */
package dalmelia.cexport.api.process.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 선적일 조회 결과 — 차 1대의 1행.
 */
@Getter
@AllArgsConstructor
@Schema(description = "선적일 조회 결과 — 차 1대")
public class ShipDateLookupResult {
    @Schema(description = "차량 id") private final Long vehicleId;
    @Schema(description = "차량번호") private final String plateNo;
    /**
     * A free-form string: the allowed values appear only in the schema text, and nothing here
     * enforces them.
     */
    @Schema(description = "SAVED | SAME | DIFFERENT | NOT_SHIPPED | NOT_FOUND | AMBIGUOUS | ERROR")
    private final String status;
    @Schema(description = "유니패스 출항일(선적일), yyyy-MM-dd") private final String shipDate;
    @Schema(description = "조회 전 저장돼 있던 선적일 (DIFFERENT·SAME 일 때 비교용)") private final String previousShipDate;
    @Schema(description = "B/L 번호(찾은 값)") private final String blNo;
    /**
     * Primitive boolean, so it cannot be null and defaults to false when the B/L was not newly
     * filled.
     */
    @Schema(description = "비어 있던 B/L 번호를 이번에 채웠는지") private final boolean blFilled;
    @Schema(description = "찾은 수출신고번호") private final String expDclrNo;
    @Schema(description = "조회에 쓴 값: 면장번호 | B/L | 차대번호") private final String via;
    @Schema(description = "사람이 읽는 설명") private final String message;
}
