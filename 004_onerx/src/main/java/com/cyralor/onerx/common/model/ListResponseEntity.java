/*
 * Wraps a list under a single data field, with no error part beside it.
 */
package com.cyralor.onerx.common.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A plain list answer.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ListResponseEntity<T> {

    private List<T> data;
}
