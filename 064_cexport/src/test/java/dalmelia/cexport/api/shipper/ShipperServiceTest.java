/*
 * Checks that a shipper's combined business-id evidence file, uploaded with a multipart PATCH, can
 * be read back unchanged. The upload goes to a named file slot on the shipper, and a GET on the
 * same slot must return the same bytes.
 */
package dalmelia.cexport.api.shipper;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import dalmelia.cexport.CexportTestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;

class ShipperServiceTest extends CexportTestSupport {

    @Test
    void uploadedCombinedEvidenceFileCanBeViewed() throws Exception {
        // A new shipper is made so the file slot starts empty.
        long id = newShipper("결합증빙화주");
        byte[] pdf = "%PDF-1.4 combined".getBytes(StandardCharsets.US_ASCII);
        // The plain multipart builder sends POST, so the HTTP method is passed in to make the
        // upload a PATCH.
        mvc.perform(auth(multipart(HttpMethod.PATCH, "/api/v1/shippers/" + id + "/files/bizIdCombined")
                        .file(new MockMultipartFile("file", "combined.pdf", "application/pdf", pdf))))
                .andExpect(status().isOk());
        // The GET on the same slot path must return the stored bytes exactly.
        mvc.perform(auth(get("/api/v1/shippers/" + id + "/files/bizIdCombined")))
                .andExpect(status().isOk())
                .andExpect(content().bytes(pdf));
    }
}
