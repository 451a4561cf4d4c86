/*
 * Immutable response holding a single boolean, notice. of() is a plain factory over the canonical
 * constructor.
 */
package dalmelia.cexport.api.feature.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "이 설치에서 켜진 기능 플래그")
public record FeatureFlagsDto(
        @Schema(description = "공지사항 기능 사용 여부") boolean notice
) {
    public static FeatureFlagsDto of(boolean notice) {
        return new FeatureFlagsDto(notice);
    }
}
