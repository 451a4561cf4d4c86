/*
 * Holds four page margins as a JSON object, built through Lombok's builder or constructors.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrescriptionMargin {

    /**
     * Primitive ints cannot be null, so NON_NULL never drops a margin, and unset margins are
     * written as 0.
     */
    @JsonProperty("marginBottom")
    private int marginBottom;

    @JsonProperty("marginLeft")
    private int marginLeft;

    @JsonProperty("marginRight")
    private int marginRight;

    @JsonProperty("marginTop")
    private int marginTop;
}
