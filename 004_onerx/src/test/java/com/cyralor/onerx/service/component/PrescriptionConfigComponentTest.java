/*
 * Checks that PrescriptionConfigComponent answers out-of-range print settings for doctor d1 with
 * UserInputException.
 */
package com.cyralor.onerx.service.component;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.PrescriptionMargin;
import com.cyralor.onerx.model.doctor.UseTemplate;

import org.junit.jupiter.api.Test;

/** The printed prescription's settings a doctor can not set. */
class PrescriptionConfigComponentTest {

    private final PrescriptionConfigComponent component = new PrescriptionConfigComponent();

    @Test
    void marginsMayNotBeNegative() {
        // One negative margin among the four is enough to refuse the whole update, and so is a
        // null margin object.
        assertThrows(UserInputException.class, () -> component.updatePrescriptionMargin(new PrescriptionMargin(10, -1, 10, 10), "d1"));
        assertThrows(UserInputException.class, () -> component.updatePrescriptionMargin(null, "d1"));
    }

    @Test
    void useTemplateIsZeroOrOne() {
        // Only 0 and 1 are valid, so 2 and a null value are both refused.
        assertThrows(UserInputException.class, () -> component.setUseTemplate(new UseTemplate(2), "d1"));
        assertThrows(UserInputException.class, () -> component.setUseTemplate(new UseTemplate(null), "d1"));
    }
}
