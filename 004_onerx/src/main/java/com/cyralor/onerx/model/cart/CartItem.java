/*
 * One medicine line of a cart, keeping an extracted name beside a name and medicine id, plus
 * dosage, quantity, days and why it may be unavailable.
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
public class CartItem {
    /**
     * Boxed, so null means unknown, distinct from false.
     */
    private Boolean available;
    private Integer days;
    private String dosage;
    private String extractedName;
    private String frequency;
    private String instructions;
    private String medicineId;
    private String name;
    private String preference;
    private Integer quantity;
    private String unavailableReason;
}
