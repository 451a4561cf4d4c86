/*
 * Holds the four values parsed by OCR from one export declaration certificate, each as a string;
 * certDate is documented as yyyy-MM-dd text, not a date type, so any parsing is left to the
 * caller.
 */
package dalmelia.cexport.api.process.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "수출신고필증 OCR 파싱 결과")
public class CertDocOcrResponse {

    @Schema(description = "차대번호(VIN)", example = "KMHJN81VP8U901614")
    private final String vin;

    @Schema(description = "신고번호(세관 신고번호)", example = "12345-26-0123456")
    private final String certNo;

    @Schema(description = "수리일자/신고일자 (yyyy-MM-dd)", example = "2026-05-08")
    private final String certDate;

    @Schema(description = "차량번호", example = "20라5421")
    private final String plateNo;
}
