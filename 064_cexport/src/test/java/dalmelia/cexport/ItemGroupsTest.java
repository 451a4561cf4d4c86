/*
 * Integration tests for the item endpoints. Each test makes its own shipper and vehicles through
 * the support helpers, so results do not depend on other tests in the shared context. They check
 * create and read-back, search by plate or name, and the error codes for a duplicate VIN, a
 * missing date, a missing address and an invalid country.
 */
package dalmelia.cexport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** Vehicles, processes (malso), shippers and partners (suppliers, buyers). */
class ItemGroupsTest extends CexportTestSupport {

    @Test
    void vehicleIsRegisteredListedAndItsVinStaysUnique() throws Exception {
        long shipper = newShipper("차량화주");
        // Plates and VINs differ across the test classes, so searches and the uniqueness check hit
        // only this test's rows.
        long id = newVehicle(shipper, "11가1111", "KMHAA00AAAA000001");
        JsonNode detail = json(mvc.perform(auth(get("/api/v1/vehicles/" + id))).andExpect(status().isOk()));
        assertThat(detail.path("plateNo").asText()).isEqualTo("11가1111");
        // The owner's SSN is stored encrypted, read back and shown masked.
        assertThat(detail.path("ownerSsnMasked").asText()).startsWith("900101-");
        // Search by plate must return this vehicle as the first row of the paged content.
        mvc.perform(auth(get("/api/v1/vehicles").param("search", "11가1111")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content[0].id").value(id));
        // The same VIN under a different plate is refused with 409 VHC002, so uniqueness is keyed
        // on the VIN.
        mvc.perform(jsonBody(post("/api/v1/vehicles"), """
                        {"shipperId":%d,"plateNo":"11가1112","vin":"KMHAA00AAAA000001","model":"쏘나타","year":2018,
                         "ownerType":"personal"}""".formatted(shipper)))
                .andExpect(status().isConflict())
                .andExpect(jsonPath("$.code").value("VHC002"));
    }

    @Test
    void malsoCompletionMovesTheVehicleOnInTheProcess() throws Exception {
        long id = newVehicle(newShipper("말소화주"), "22나2222", "KMHBB00BBBB000002");
        // A newly registered vehicle appears in the malso work list; the JsonPath filter finds it
        // by id anywhere in the page.
        mvc.perform(auth(get("/api/v1/process/malso")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content[?(@.id == %d)]".formatted(id)).exists());
        mvc.perform(jsonBody(post("/api/v1/process/malso/" + id + "/complete"), "{\"malsoDate\":\"2026-02-01\"}"))
                .andExpect(status().is2xxSuccessful());
        // Reading the vehicle back shows that the completion date was saved on it.
        JsonNode v = json(mvc.perform(auth(get("/api/v1/vehicles/" + id))).andExpect(status().isOk()));
        assertThat(v.path("malsoDate").asText()).isEqualTo("2026-02-01");
        // A body without malsoDate is refused with 400 COM001.
        mvc.perform(jsonBody(post("/api/v1/process/malso/" + id + "/complete"), "{}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }

    @Test
    void shipperIsCreatedAndFoundAndNeedsAnAddress() throws Exception {
        long id = newShipper("화주갑");
        mvc.perform(auth(get("/api/v1/shippers/" + id)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("화주갑"));
        // Search by name returns this shipper as the first row.
        mvc.perform(auth(get("/api/v1/shippers").param("search", "화주갑")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content[0].id").value(id));
        // The same body as newShipper minus the address is refused with 400 COM001.
        mvc.perform(jsonBody(post("/api/v1/shippers"), "{\"type\":\"corp\",\"name\":\"주소없음\",\"businessNo\":\"333-33-33333\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }

    @Test
    void suppliersAndBuyersBelongToAShipper() throws Exception {
        long shipper = newShipper("거래화주");
        // Suppliers and buyers are created under the shipper through shipperId, and each answers
        // with a bare id.
        long supplier = json(mvc.perform(jsonBody(post("/api/v1/suppliers"),
                        "{\"shipperId\":%d,\"type\":\"corp\",\"name\":\"매입상사\"}".formatted(shipper)))
                .andExpect(status().isCreated())).asLong();
        long buyer = json(mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Global Motors\",\"country\":\"AE\"}".formatted(shipper)))
                .andExpect(status().isCreated())).asLong();
        mvc.perform(auth(get("/api/v1/suppliers/" + supplier))).andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("매입상사"));
        mvc.perform(auth(get("/api/v1/buyers/" + buyer))).andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Global Motors"));
        // "AE" is accepted above, while lowercase "uae" is refused with 400 COM001.
        mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Bad\",\"country\":\"uae\"}".formatted(shipper)))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }
}
