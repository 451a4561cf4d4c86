package com.cyralor.onerx.service.pojo.specification;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One filter of a specification: the attribute, the operation ("=", "IN", "&gt;=", "&lt;=", "LIKE") and the value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String operation;

    private Object value;
}
