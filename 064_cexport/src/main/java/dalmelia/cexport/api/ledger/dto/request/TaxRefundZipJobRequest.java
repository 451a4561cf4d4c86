package dalmelia.cexport.api.ledger.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;

/**
 * 세금환급 일괄다운로드 ZIP Job 만들기 요청.
 *
 * <pre>
 * 필드:
 * - vehicleIds: 출력할 차량 ID 목록. 비어있으면 안 됨.
 * - section: "waste" / "invoice" / "none" / "all".
 * - period: 기간 레이블 (nullable). 파일명에 포함됨.
 * - columns: 엑셀 선택 칸 키 CSV (nullable, 없으면 기본 양식).
 * </pre>
 */
@Getter
public class TaxRefundZipJobRequest {

    /** 출력할 차량 ID 목록 */
    @NotEmpty(message = "차량 ID 목록은 비어 있을 수 없습니다.")
    @Schema(description = "출력할 차량 ID 목록", example = "[1, 2, 3]")
    private final List<Long> vehicleIds;

    /** 섹션 코드 — waste / invoice / none / all */
    @Schema(description = "섹션 코드 (waste / invoice / none / all)", example = "all")
    private final String section;

    /** 기간 레이블 — nullable. 파일명에 포함됨 */
    @Schema(description = "기간 레이블 (nullable), 파일명에 포함됨", example = "2026-05")
    private final String period;

    /** 엑셀 선택 칸 키 CSV — nullable, 없으면 기본 양식 */
    @Size(max = 1000)
    @Schema(
            description = "엑셀 선택 칸 키 CSV (nullable, 없으면 기본 양식)",
            example = "vehicle,year,ownerName,expectedRefund"
    )
    private final String columns;

    @JsonCreator
    public TaxRefundZipJobRequest(@JsonProperty("vehicleIds") List<Long> vehicleIds,
            @JsonProperty("section") String section, @JsonProperty("period") String period,
            @JsonProperty("columns") String columns) {
        this.vehicleIds = vehicleIds;
        this.section = section;
        this.period = period;
        this.columns = columns;
    }
}
