/*
 * Carries a bill of lading number entered by hand for a declaration certificate; Jackson binds it
 * through the single-argument constructor.
 */
package dalmelia.cexport.api.process.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "신고필증 BL 번호 수기 입력 요청")
public class CertBlNoUpdateRequest {

    @Size(max = 50, message = "BL 번호는 50자 이내여야 합니다.")
    @Schema(description = "BL(선하증권) 번호. 빈 값이면 미입력으로 정리", example = "MAEU123456789")
    private final String blNo;

    @JsonCreator
    public CertBlNoUpdateRequest(@JsonProperty("blNo") String blNo) {
        this.blNo = blNo;
    }
}
