/*
 * Submits a cart as a list of CartItem entries; the list stays null unless it is set.
 */
package com.cyralor.onerx.model.cart;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class SubmitCartRequest {
    private java.util.List<com.cyralor.onerx.model.cart.CartItem> items;
}
