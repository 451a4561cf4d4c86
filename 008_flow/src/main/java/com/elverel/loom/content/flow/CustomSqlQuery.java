/*
 * Lombok generates the accessors, equality, a builder and both constructors. Jackson skips unknown
 * properties when reading and skips null fields when writing.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A custom SQL query of a flow's input node.
 */
@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CustomSqlQuery {
    private String nodeId;
    private String query;
}
