package com.cyralor.onerx.model.autosuggest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of a type-ahead list: the text shown and the id it stands for.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AutoSuggest {

    private String name;

    private String id;
}
