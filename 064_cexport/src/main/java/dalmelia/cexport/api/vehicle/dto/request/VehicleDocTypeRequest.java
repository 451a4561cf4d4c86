/*
 * Request body describing a document item: its name, the owner types it targets, and two flags
 * that choose which outputs include it. Jackson builds it through the annotated constructor.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

@Getter
public class VehicleDocTypeRequest {

    /**
     * Blank or whitespace-only names fail, and names are capped at 40 characters, but uniqueness
     * within a company is not checked here.
     */
    @Schema(description = "서류 이름 (회사 안에서 겹치면 안 됨)", example = "종합소득 신고서")
    @NotBlank(message = "서류 이름을 입력해 주세요.")
    @Size(max = 40, message = "서류 이름은 40자까지 쓸 수 있어요.")
    private final String name;

    /** "ALL" 또는 차주 유형 이름 리스트. */
    @Schema(description = "대상 차주 유형 — [\"ALL\"](전체) 또는 차주 유형 이름 여러 개(PERSONAL, SOLE_ZERO_RATE, SCRAP 등). 11종을 모두 고르면 전체와 같다. 비우거나 모르는 이름이면 거절.",
            example = "[\"SOLE_ZERO_RATE\", \"CORP_ZERO_RATE\", \"SCRAP\"]")
    private final List<String> targetOwnerTypes;

    /**
     * Both flags are primitive booleans, so with Jackson's default settings an omitted property
     * becomes false and a flag is off unless the client sends it.
     */
    @Schema(description = "세금환급 ZIP 에 넣을지")
    private final boolean includeTaxRefund;

    @Schema(description = "말소 서류 출력에 넣을지")
    private final boolean includeMalso;

    /**
     * targetOwnerTypes has no annotation, so a null or empty list passes this class's validation.
     */
    @JsonCreator
    public VehicleDocTypeRequest(
            @JsonProperty("name") String name,
            @JsonProperty("targetOwnerTypes") List<String> targetOwnerTypes,
            @JsonProperty("includeTaxRefund") boolean includeTaxRefund,
            @JsonProperty("includeMalso") boolean includeMalso) {
        this.name = name;
        this.targetOwnerTypes = targetOwnerTypes;
        this.includeTaxRefund = includeTaxRefund;
        this.includeMalso = includeMalso;
    }
}
