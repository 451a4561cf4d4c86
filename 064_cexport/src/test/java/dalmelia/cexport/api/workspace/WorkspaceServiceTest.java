/*
 * Uploads two documents to the first workspace of the signed-in user: a combined business-id file,
 * and then the corporate register through the multi-file endpoint. It then checks that the
 * workspace holds a file key for each, so the second upload does not clear the first.
 */
package dalmelia.cexport.api.workspace;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import dalmelia.cexport.CexportTestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;

class WorkspaceServiceTest extends CexportTestSupport {

    @Test
    void corpRegisterMultiUploadKeepsTheCombinedDocument() throws Exception {
        // The first workspace in the caller's list is the one whose documents are changed and read
        // back.
        long id = json(mvc.perform(auth(get("/api/v1/workspaces"))).andExpect(status().isOk())).get(0).path("id").asLong();
        byte[] pdf = "%PDF-1.4 doc".getBytes(StandardCharsets.US_ASCII);
        // The single-file slot takes a part named file and answers 204 with no body.
        mvc.perform(auth(multipart(HttpMethod.PATCH, "/api/v1/workspaces/" + id + "/docs/bizIdCombined")
                        .file(new MockMultipartFile("file", "combined.pdf", "application/pdf", pdf))))
                .andExpect(status().isNoContent());
        // The multi endpoint takes parts named files, here a single file.
        mvc.perform(auth(multipart(HttpMethod.PATCH, "/api/v1/workspaces/" + id + "/docs/corpRegister/multi")
                        .file(new MockMultipartFile("files", "register.pdf", "application/pdf", pdf))))
                .andExpect(status().isNoContent());

        // The workspace list is read again so the stored keys can be checked.
        JsonNode ws = json(mvc.perform(auth(get("/api/v1/workspaces"))).andExpect(status().isOk())).get(0);
        // Both keys must be text, so the register upload left the combined document's key in
        // place.
        assertThat(ws.path("corpRegisterFileKey").isTextual()).isTrue();
        assertThat(ws.path("bizIdCombinedFileKey").isTextual()).isTrue();
    }
}
