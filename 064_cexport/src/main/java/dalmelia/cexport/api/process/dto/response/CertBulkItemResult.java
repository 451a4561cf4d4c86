/*
 * Reports the outcome of one file in a bulk certificate upload: the values read by OCR, the
 * vehicle it was matched to, if any, and a status. Lombok supplies the getters and a positional
 * all-fields constructor.
 */
package dalmelia.cexport.api.process.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "신고필증 일괄 업로드 파일 1건 결과")
public class CertBulkItemResult {

    @Schema(description = "원본 파일명")
    private final String fileName;

    @Schema(description = "S3 임시 키 (UNMATCHED 행을 수동 매칭할 때 사용)")
    private final String tempS3Key;

    @Schema(description = "OCR 추출 VIN")
    private final String vin;

    @Schema(description = "OCR 추출 신고번호")
    private final String certNo;

    @Schema(description = "OCR 추출 신고일자")
    private final String certDate;

    @Schema(description = "매칭된 차량 ID (matched만 채워짐)")
    private final Long vehicleId;

    @Schema(description = "매칭된 차량번호 (matched만)")
    private final String plateNo;

    /**
     * Status is a plain string, so the three documented values are not enforced by the type.
     */
    @Schema(description = "MATCHED | UNMATCHED | FAILED")
    private final String status;

    @Schema(description = "FAILED 사유 또는 추가 메모")
    private final String message;
}
