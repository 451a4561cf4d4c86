/*
 * Extends an ordered medicine line with rejection details and declares no builder of its own.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RejectedOrderedMedicine extends OrderedMedicine {

    /**
     * Final and initialised to true, so Lombok generates no setter for it and leaves it out of the
     * all-args constructor.
     */
    @JsonProperty("rejected")
    private final Boolean rejected = true;

    @JsonProperty("rejectionReason")
    private String rejectionReason;

    @JsonProperty("changedAttributes")
    private List<String> changedAttributes;
}
