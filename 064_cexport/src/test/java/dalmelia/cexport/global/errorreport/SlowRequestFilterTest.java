/*
 * Runs SlowRequestFilter around a filter chain that sleeps just over five seconds. It checks that
 * the static ErrorReportBuffer then holds one SLOW entry in which the ID number in the path is
 * masked. Because the buffer is static and shared, it is drained before the test and disabled and
 * drained after it.
 */
package dalmelia.cexport.global.errorreport;

import static org.assertj.core.api.Assertions.assertThat;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SlowRequestFilterTest {

    /**
     * The buffer is static, so it is turned off and emptied after each test to stop entries and
     * the enabled flag reaching later tests.
     */
    @AfterEach
    void disableBuffer() {
        ErrorReportBuffer.setEnabled(false);
        ErrorReportBuffer.drain(Integer.MAX_VALUE);
    }

    @Test
    void slowRequestIsBufferedWithItsIdNumberMasked() throws Exception {
        // Entries left over from earlier code are drained so that the size check below counts only
        // this request.
        ErrorReportBuffer.drain(Integer.MAX_VALUE);
        ErrorReportBuffer.setEnabled(true);
        MockFilterChain slowChain = new MockFilterChain() {
            @Override
            public void doFilter(ServletRequest request, ServletResponse response) {
                try {
                    // The 5,100 ms sleep is enough for the filter to record this request as slow,
                    // as the assertions below require.
                    Thread.sleep(5_100);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again because catching the exception clears it.
                    Thread.currentThread().interrupt();
                }
            }
        };

        // The path holds an ID number in its six-digit, hyphen, seven-digit form.
        new SlowRequestFilter().doFilter(
                new MockHttpServletRequest("GET", "/api/v1/drivers/900101-1234567"),
                new MockHttpServletResponse(), slowChain);

        List<ErrorReportBuffer.BufferedError> buffered = ErrorReportBuffer.drain(10);
        assertThat(buffered).hasSize(1);
        assertThat(buffered.get(0).level()).isEqualTo("SLOW");
        // The seven digits after the hyphen become seven asterisks, and the original digits must
        // not appear anywhere in the message.
        assertThat(buffered.get(0).message()).contains("/api/v1/drivers/900101-*******")
                .doesNotContain("1234567");
    }
}
