/*
 * Carries an optional tax invoice issue date from a JSON body as a raw string.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

/**
 * 세금계산서 발행일 요청 DTO
 */
@Getter
public class IssueDateRequest {

    /**
     * No annotation checks the yyyy-MM-dd form, so any string, or null when omitted, reaches the
     * caller.
     */
    @Schema(description = "세금계산서 발행일 (yyyy-MM-dd). 선택 — 미입력 시 공란", example = "2026-07-01")
    private final String issueDate;

    @JsonCreator
    public IssueDateRequest(@JsonProperty("issueDate") String issueDate) {
        this.issueDate = issueDate;
    }
}
