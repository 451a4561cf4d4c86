/*
 * Exercises several office endpoints end to end through MockMvc, using the shared test support's
 * request helpers and its created shippers and vehicles. It covers staff accounts and a ledger
 * permission that takes effect on an already-issued token, notices, PDF prints and the CI/PL
 * document, buyer attachments, and customs broker lookups. Each test checks the HTTP status, and
 * where a request is refused it also checks the error code in the JSON body.
 */
package dalmelia.cexport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/** Staff, notices, documents and prints, attachments and customs brokers. */
class OfficeGroupsTest extends CexportTestSupport {

    @Test
    void staffLogsInAndSeesTheLedgerOnlyWhenAllowed() throws Exception {
        // The staff create response body is read as a bare number, and that number is the id the
        // permission PATCH below uses.
        long staffId = json(mvc.perform(jsonBody(post("/api/v1/staff"),
                        "{\"email\":\"clerk@example.com\",\"name\":\"직원\",\"password\":\"clerkpass1\"}"))
                .andExpect(status().isCreated())).asLong();
        // The JSONPath filter expression matches any entry in the staff list with this email, so
        // the check does not depend on where the new clerk falls in the list.
        mvc.perform(auth(get("/api/v1/staff"))).andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.email == 'clerk@example.com')]").exists());
        // The clerk logs in with its own credentials, so the ledger calls below carry the clerk's
        // token rather than the one the auth helper sends.
        String staff = json(mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":\"clerk@example.com\",\"password\":\"clerkpass1\"}"))
                .andExpect(status().isOk())).path("accessToken").asText();

        // A fresh staff account is refused the ledger with 403 and code COM004 before any
        // permission is granted.
        mvc.perform(get("/api/v1/ledger/vehicles").header("Authorization", "Bearer " + staff))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value("COM004"));
        // The grant is made after the clerk's token was issued.
        mvc.perform(jsonBody(patch("/api/v1/staff/" + staffId + "/permissions"), "{\"canViewLedger\":true}"))
                .andExpect(status().is2xxSuccessful());
        // The same token issued before the grant now gets 200, so the ledger check reads the
        // permission as it stands at request time and not as it was when the token was made.
        mvc.perform(get("/api/v1/ledger/vehicles").header("Authorization", "Bearer " + staff))
                .andExpect(status().isOk());
        // A five-letter password is refused with 400 and COM001, while the ten-character one above
        // was accepted.
        mvc.perform(jsonBody(post("/api/v1/staff"), "{\"email\":\"x@example.com\",\"name\":\"짧음\",\"password\":\"short\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }

    @Test
    void noticeIsPostedListedAndScopedToTheWorkspace() throws Exception {
        // Unlike staff and buyers, a created notice comes back as an object, so its id is read
        // from the id field.
        long id = json(mvc.perform(jsonBody(post("/api/v1/notices"),
                        "{\"title\":\"휴무 안내\",\"content\":\"연말 휴무입니다.\",\"pinned\":true}"))
                .andExpect(status().isCreated())).path("id").asLong();
        // The notice list is paged, with its entries under content; the new pinned notice is
        // expected at index 0, with the posting account's name as authorName.
        mvc.perform(auth(get("/api/v1/notices"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.content[0].id").value(id))
                .andExpect(jsonPath("$.content[0].authorName").value("관리자"));
        // Adding 999 to the new id gives an id that should belong to no notice, which must return
        // 404 with code NTC001.
        mvc.perform(auth(get("/api/v1/notices/" + (id + 999)))).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.code").value("NTC001"));
    }

    @Test
    void printsAndCiPlComeOutAsPdf() throws Exception {
        long shipper = newShipper("서류화주");
        // The plate and VIN here are unique to this test, so it does not clash with vehicles that
        // other tests create.
        long id = newVehicle(shipper, "44라4444", "KMHDD00DDDD000004");
        // The CI/PL request below needs a buyer of the same shipper, so one is created here and
        // its bare numeric id is kept.
        long buyer = json(mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Dubai Cars LLC\",\"country\":\"AE\"}".formatted(shipper)))
                .andExpect(status().isCreated())).asLong();
        // The print takes the vehicle as a query parameter and returns raw bytes, not JSON.
        byte[] wiimjang = mvc.perform(auth(get("/api/v1/print/malso/wiimjang.pdf").param("vehicleId", String.valueOf(id))))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        // Every PDF begins with the ASCII bytes %PDF, so comparing the first four bytes shows that
        // a PDF came back without parsing it.
        assertThat(new String(wiimjang, 0, 4, StandardCharsets.US_ASCII)).isEqualTo("%PDF");
        // The text block holds three %d slots, filled in order with the shipper, the buyer and the
        // vehicle, which is the single line item at unit price 4500 and quantity 1.
        byte[] cipl = mvc.perform(jsonBody(post("/api/v1/documents/ci-pl"), """
                        {"shipType":"RORO","shipperId":%d,"buyerId":%d,"invoiceNumber":"INV-1","invoiceDate":"2026-02-01",
                         "portOfLoading":"INCHEON","currency":"USD",
                         "items":[{"vehicleId":%d,"unitPrice":4500,"qty":1}]}""".formatted(shipper, buyer, id)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        assertThat(new String(cipl, 0, 4, StandardCharsets.US_ASCII)).isEqualTo("%PDF");
        // The id 987654 is taken to belong to no vehicle, so the print fails with 404 and the
        // vehicle error code VHC001.
        mvc.perform(auth(get("/api/v1/print/malso/wiimjang.pdf").param("vehicleId", "987654")))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.code").value("VHC001"));
    }

    @Test
    void buyerAttachmentIsUploadedListedAndDownloaded() throws Exception {
        long buyer = json(mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Attach Buyer\",\"country\":\"AE\"}".formatted(newShipper("첨부화주"))))
                .andExpect(status().isCreated())).asLong();
        // The payload only starts like a PDF, which is enough to compare bytes on the way back.
        byte[] pdf = "%PDF-1.4 test".getBytes(StandardCharsets.US_ASCII);
        // The multipart part must be named file, and the label goes along as an ordinary request
        // parameter.
        JsonNode a = json(mvc.perform(auth(multipart("/api/v1/buyers/" + buyer + "/attachments")
                        .file(new MockMultipartFile("file", "contract.pdf", "application/pdf", pdf))
                        .param("label", "계약서")))
                .andExpect(status().isCreated()));
        // With one upload on a new buyer, index 0 is that upload, and its name is the original
        // file name.
        mvc.perform(auth(get("/api/v1/buyers/" + buyer + "/attachments"))).andExpect(status().isOk())
                .andExpect(jsonPath("$[0].fileName").value("contract.pdf"));
        // The download is addressed by the attachment id from the upload response.
        byte[] back = mvc.perform(auth(get("/api/v1/buyers/" + buyer + "/attachments/" + a.path("id").asLong() + "/download")))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        // The downloaded bytes must equal the uploaded ones exactly.
        assertThat(back).isEqualTo(pdf);
    }

    @Test
    void customsBrokersAndDefaultBrokerAnswer() throws Exception {
        // These two calls check only that each lookup answers 200, not what it returns.
        mvc.perform(auth(get("/api/v1/customs/brokers"))).andExpect(status().isOk());
        mvc.perform(auth(get("/api/v1/customs/default-broker"))).andExpect(status().isOk());
        // An unknown master type in the path is refused with 400 and COM001 instead of 404.
        mvc.perform(auth(get("/api/v1/ncustoms-masters/not-a-type"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }
}
