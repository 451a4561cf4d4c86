/*
 * A role: its numeric id, its name and a description.
 */
package com.cyralor.onerx.model.user;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Role {
    private String description;
    private Integer id;
    private String roleName;
}
