/*
 * Exercises the static checks of PrescriptionComponent. checkStatusChange normalises a doctor's
 * decision and demands a reason for anything but approval. checkValidation turns a customer
 * prescription verdict code into a status. callLaterLimitReached and callMeLater limit how often
 * and by how much a call can be put off.
 */
package com.cyralor.onerx.service.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.prescription.UpdatePrescriptionStatusRequest;

import org.junit.jupiter.api.Test;

/** The doctor's decision on a prescription, and the verdict on a customer's own prescription. */
class PrescriptionComponentTest {

    /**
     * Takes the status first, but the constructor gets the reason first to match its parameter
     * order, so swapping these would test the wrong field.
     */
    private static UpdatePrescriptionStatusRequest request(final String status, final String reason) {
        return new UpdatePrescriptionStatusRequest(reason, status);
    }

    @Test
    void doctorMayApproveRejectOrHoldAndMustGiveAReasonButToApprove() throws UserInputException {
        // Case does not matter on input: "approved" and "HOLD" come back as "Approved" and "Hold".
        assertEquals("Approved", PrescriptionComponent.checkStatusChange(request("approved", null)));
        assertEquals("Rejected", PrescriptionComponent.checkStatusChange(request("Rejected", "Dose unclear")));
        assertEquals("Hold", PrescriptionComponent.checkStatusChange(request("HOLD", "Patient busy")));
        // A blank reason counts as none, so rejecting or holding with only a space fails, and an
        // unknown status such as Canceled or a null status fails as well.
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkStatusChange(request("Rejected", " ")));
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkStatusChange(request("Hold", null)));
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkStatusChange(request("Canceled", "no")));
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkStatusChange(request(null, null)));
    }

    @Test
    void customerPrescriptionVerdictDecidesTheStatusAndARejectionNeedsItsReason() throws UserInputException {
        // The verdict codes map to the same display words that the doctor's flow returns.
        assertEquals("Approved", PrescriptionComponent.checkValidation(request("CUSTOMER_RX_APPROVED", null)));
        assertEquals("Rejected", PrescriptionComponent.checkValidation(request("CUSTOMER_RX_REJECTED", "Expired prescription")));
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkValidation(request("CUSTOMER_RX_REJECTED", null)));
        // A plain "Approved" is not a verdict code, and a null request is rejected as user input.
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkValidation(request("Approved", null)));
        assertThrows(UserInputException.class, () -> PrescriptionComponent.checkValidation(null));
    }

    @Test
    void callLaterCancelsOnlyPastTheVendorLimit() {
        // The limit is reached only once the count goes past it: 2 against a limit of 2 is still
        // allowed, but 3 is not.
        assertFalse(PrescriptionComponent.callLaterLimitReached(2, 2));
        assertTrue(PrescriptionComponent.callLaterLimitReached(3, 2));
    }

    @Test
    void callLaterTakesOnlyTheOfferedDelays() {
        final PrescriptionComponent component = new PrescriptionComponent();
        // 45 is not among the offered delays, and a missing delay is refused in the same way.
        assertThrows(UserInputException.class, () -> component.callMeLater("rx-1", 45));
        assertThrows(UserInputException.class, () -> component.callMeLater("rx-1", null));
    }
}
