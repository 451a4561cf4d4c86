/*
 * Tests Admission's byte budget. An entry that would take the held total past the budget blocks
 * until an earlier ticket closes, and a request larger than the whole budget still enters once
 * nothing is held. A body run through readmitting can enter while its caller holds the entire
 * budget.
 */
package stirling.software.officeconvert.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AdmissionTest {

    @Test
    void workWaitsForTheBudgetAndAnOversizedRequestEntersAlone() throws Exception {
        var admission = new Admission(100);
        var first = admission.enter(70);
        // The second entry runs on another thread so that the test thread can observe it blocking.
        // A failed entry yields false instead of an exception.
        var waiting = CompletableFuture.supplyAsync(() -> {
            try (var second = admission.enter(50)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // The check is timing-based: 100 ms is the time allowed for the async entry to block
        // before the test asserts that it has not finished.
        Thread.sleep(100);
        assertTrue(!waiting.isDone(), "70 + 50 does not fit a budget of 100");
        // Releasing the 70 held bytes leaves all 100 free, so the waiting 50-byte entry can
        // proceed.
        first.close();
        assertTrue(waiting.get(5, TimeUnit.SECONDS));
        // Nothing is held now, so a request above the whole budget still enters.
        admission.enter(500).close();
    }

    @Test
    void readmittingHandsTheCallersBytesBackForTheBody() throws Exception {
        var jvm = Admission.jvm();
        try (var outer = jvm.enter(jvm.budget())) {
            // Without readmitting, this would wait on the caller's own ticket forever.
            long inner = Admission.readmitting(() -> {
                try (var ticket = jvm.enter(jvm.budget() / 2)) {
                    return jvm.budget() / 2;
                }
            });
            assertEquals(jvm.budget() / 2, inner);
        }
    }
}
