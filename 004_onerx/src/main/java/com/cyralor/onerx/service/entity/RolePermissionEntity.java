/*
 * Maps role_permission rows, each pairing a permission string with a role id, and gives the row a
 * compact toString.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "role_permission")
public class RolePermissionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String permission;
    /**
     * A plain Integer column, not a JPA relation to RoleEntity, so no role row is loaded or
     * checked through it.
     */
    private Integer roleId;

    /**
     * The authorization cache entry of this row, permission-role (e.g. "READ_ORDER-3"), as
     * AuthorizationComponent looks it up.
     */
    @Override
    public String toString() {
        // Lombok's @Data does not generate toString when one is declared. A null part prints as
        // "null", so roleId null gives "READ_ORDER-null".
        return permission + "-" + roleId;
    }
}
