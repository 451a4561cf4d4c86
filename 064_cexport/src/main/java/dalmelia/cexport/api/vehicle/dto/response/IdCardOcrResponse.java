/*
 * Response record for an identity-card OCR result, documented for OpenAPI through Swagger schema
 * annotations. Every field is plain text, including the issue date, and the two licence fields
 * apply only to driver licences.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "신분증(주민등록증 / 운전면허증) OCR 결과")
public record IdCardOcrResponse(
        @Schema(description = "신분증 타입 (ID_CARD / DRIVER_LICENSE / UNKNOWN)") String cardType,
        @Schema(description = "성명")          String holderName,
        @Schema(description = "주민등록번호")   String idNumber,
        @Schema(description = "주소")          String idAddress,
        @Schema(description = "발급일자 (yyyy-MM-dd)") String issueDate,
        @Schema(description = "면허번호 (운전면허증만, 예: 12-34-567890-12)") String licenseNo,
        @Schema(description = "면허종류 (운전면허증만, 예: 2종보통)") String licenseType
) {}
