/*
 * Checks the validators of DefaultContext by calling them directly on chosen inputs, each of which
 * must either pass or throw UserInputException.
 */
package com.cyralor.onerx.service.component;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.pojo.PageFilter;

import org.junit.jupiter.api.Test;

/** The request checks every create and search goes through. */
class DefaultContextTest {

    /**
     * An empty anonymous body is enough to get an instance, so the validators run with no other
     * state set up.
     */
    private final DefaultContext context = new DefaultContext() {
    };

    @Test
    void phoneMustHoldTenToFifteenDigits() {
        // Spaces, a plus sign and a hyphen are allowed here, and the digits alone number twelve.
        assertDoesNotThrow(() -> context.validatePhoneNumber("+91 98765-43210"));
        // A blank string, five digits, and digits mixed with letters are each rejected.
        assertThrows(UserInputException.class, () -> context.validatePhoneNumber(" "));
        assertThrows(UserInputException.class, () -> context.validatePhoneNumber("98765"));
        assertThrows(UserInputException.class, () -> context.validatePhoneNumber("98765abcde"));
    }

    @Test
    void emailIsOptionalButMustBeWellFormed() {
        // A null address passes because the field is optional, but a domain with no dot after the
        // @ is refused.
        assertDoesNotThrow(() -> context.validateEmail(null));
        assertDoesNotThrow(() -> context.validateEmail("dr.rao@clinic.example"));
        assertThrows(UserInputException.class, () -> context.validateEmail("dr.rao@clinic"));
    }

    @Test
    void pageFilterBoundsAndOrder() {
        assertDoesNotThrow(() -> context.validatePageFilter(new PageFilter(0, 10, "name", "asc")));
        // A zero second argument, a negative first argument and the order word "up" are each
        // rejected.
        assertThrows(UserInputException.class, () -> context.validatePageFilter(new PageFilter(0, 0, null, null)));
        assertThrows(UserInputException.class, () -> context.validatePageFilter(new PageFilter(-1, 10, null, null)));
        assertThrows(UserInputException.class, () -> context.validatePageFilter(new PageFilter(0, 10, "name", "up")));
    }
}
